package com.elmedor;

// Bench Domain Class
public class Bench {

    /**
     * Stays 0 when the two-argument or empty constructor is used.
     */
    int _id;
    String _bench1;
    String _bench2;

    // Empty constructor
    public Bench() {}

    // Constructor
    public Bench(String bench1, String bench2) {
        this._bench1 = bench1;
        this._bench2 = bench2;
    }

    // Constructor
    public Bench(int id, String bench1, String bench2) {
        this._id = id;
        this._bench1 = bench1;
        this._bench2 = bench2;
    }
        
    // getting ID
    public int getID() {
        return this._id;
    }

    // setting id
    public void setID(int id) {
        this._id = id;
    }

    // getting Bench1
    public String getBench1() {
        return this._bench1;
    }

    // setting Bench1
    public void setBench1(String bench1) {
        this._bench1 = bench1;
    }

    // getting Bench2
    public String getBench2() {
        return this._bench2;
    }

    // setting bench2
    public void setBench2(String bench2) {
        this._bench2 = bench2;
    }
}
