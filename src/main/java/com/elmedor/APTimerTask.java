/*
 * Runs as a timer task that, unless paused, keeps the Wi-Fi access point switched on, then reports
 * a connected-client count to the web view. On rooted devices the count is the first line of
 * comp_count.txt in the app's cache directory. Otherwise the task asks Globals.wifiApManager for
 * the client list and writes it to computers.txt as a JSON object with sEcho, iTotalRecords and
 * aaData keys. It then passes the list size to the page's _CountConnected function. State is
 * shared only through Globals fields and AHotSpotPlugin statics.
 */
package com.elmedor;

import com.whitebyte.wifihotspotutils.ClientScanResult;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TimerTask;

class APTimerTask extends TimerTask {
        @Override
        public void run() {
			AHotSpotPlugin.GetUnixTime();
			AHotSpotPlugin.GetLicenceLevel();
        	// The pause flag skips only the checksome call and the access point re-enable, so the
        	// count below is reported on every tick.
        	if (!Globals.ap_timer_pause) {
	        	AHotSpotPlugin.checksome(1);
				if (! Globals.wifiApManager.isWifiApEnabled()) {
					Globals.wifiApManager.setWifiApEnabled(null, true);
				}
        	}
			if (Globals._rooted) {
				try{
					// Any failure, such as a missing file, is swallowed and no count is sent on
					// that tick.
					FileInputStream fstream = new FileInputStream(Globals.app_ctx.getApplicationInfo().dataDir +
							File.separator + "cache" + File.separator + "comp_count.txt");

					DataInputStream in = new DataInputStream(fstream);
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					String strLine;

					// Only the first line holds the connected count
					if ((strLine = br.readLine()) != null)   {

						// The line text goes into the call as a quoted string argument, unchanged.
						AHotSpotPlugin.cwv.sendJavascript("_CountConnected(\"" + strLine + "\");");
					}
					in.close();
				}  catch (Exception e){}
			} else {
                ArrayList<ClientScanResult> clients  = Globals.wifiApManager.getClientList(true);
                StringBuilder rows = new StringBuilder();
                int pos=0;
                // pos is 1-based, so pos < size holds for every row but the last, which gets no
                // trailing comma and keeps the array valid JSON. With 3 clients, rows 1 and 2 end
                // in "],", and row 3 ends in "]". With no clients, aaData is [].
                for(ClientScanResult result: clients){
                	pos++;
                	if (pos <clients.size()) {
	                	// Each row has 11 cells, but only the IP and MAC are filled. The MAC is
	                	// upper-cased with colons turned to dashes, so "aa:bb:cc" becomes
	                	// "AA-BB-CC". The tenth cell is empty and the rest hold a single space.
	                	rows.append(String.format("[\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"],\n",
	                			" ",result.getIpAddr(), result.getHWAddr().toUpperCase().replaceAll(":", "-"),
	                			" "," "," "," "," "," ",""," "));

	                } else {
	                	rows.append(String.format("[\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"]\n",
	                			" ",result.getIpAddr(), result.getHWAddr().toUpperCase().replaceAll(":", "-"),
	                			" "," "," "," "," "," ", ""," "));
	                }
                }

            	// The two record counts are always the fixed string "0", whatever the number of
            	// rows.
            	String holderString = String.format("{\"sEcho\": 0,"
            			+ "\"iTotalRecords\": \"0\","
            			+ "\"iTotalDisplayRecords\": \"0\","
            			+ "\"aaData\": [%s]}",
            			rows.toString());

        		try {
        			// Passing false overwrites the file on each tick instead of appending to it.
        			FileOutputStream fos = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir +
                            File.separator + "cache" + File.separator + "computers.txt",false);
        			fos.write(holderString.getBytes());
        			fos.close() ;
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
				AHotSpotPlugin.cwv.sendJavascript("_CountConnected(\"" + Integer.toString(clients.size()) + "\");");
            }
        }    	
    };
