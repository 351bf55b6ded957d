/*
 * Reads, writes, appends to and deletes files in the app's internal storage through a Context.
 * getFileValue returns the whole text, or null when the file can't be opened or read. setFileValue
 * replaces the file's content and appendFileValue adds to it; both go through writeToFile and
 * report success as a boolean.
 */
package com.elmedor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class AndroidFileFunctions{

    public static String getFileValue(String fileName, Context con){
        StringBuffer data = new StringBuffer();
        try {
            FileInputStream fIn = con.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);
            try {
                String readString = null;
                // Every line gets "\n" added back, so a file without a final newline comes back
                // with one. An empty file returns "", not null.
                while ((readString = buffreader.readLine()) != null) {
                    data.append(readString + "\n");
                }
            } finally {
                buffreader.close();
            }
        } catch (IOException e) {
            return null;
        }
        return data.toString();
    }

    public static boolean appendFileValue(String fileName, String value, Context con){
        return writeToFile(fileName, value, con, Context.MODE_APPEND);
    }
    
    public static boolean setFileValue(String fileName, String value, Context con){
        // Opening in MODE_PRIVATE truncates any existing content before the write.
        return writeToFile(fileName, value, con, Context.MODE_PRIVATE);
    }
    
    public static boolean writeToFile(String fileName, String value, Context con, int mode){
        // Only the private and append modes pass this check, so no other app can read or change
        // the file. Any other mode returns false without writing.
        if(mode!= Context.MODE_PRIVATE && mode!=Context.MODE_APPEND)
            return false;
       
        try {
            FileOutputStream fOut = con.openFileOutput(fileName,mode);
            // The writer and the reader above both use the platform default charset, so text
            // round-trips only on the same platform encoding.
            OutputStreamWriter osw = new OutputStreamWriter(fOut); 
            try {
                osw.write(value);
                osw.flush();
            } finally {
                // Closing in finally releases the stream even when write or flush throws; that
                // IOException is caught below and turned into false.
                osw.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    
    public static void deleteFile(String fileName, Context con){
    
        // The boolean from Context.deleteFile is dropped, so callers can't tell whether a file
        // existed or was removed.
        con.deleteFile(fileName);
    }
    
}
