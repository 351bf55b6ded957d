/*
 * On its first run, calls MainActivity.InstallIfNeed if the device is rooted, then sets
 * install_timer_started so later runs do nothing.
 */
package com.elmedor;

import java.util.TimerTask;

class InstallTimerTask extends TimerTask {
	@Override
	public void run() {

		if (!Globals.install_timer_started) {

			if (Globals._rooted) {
				
				try {
					MainActivity.InstallIfNeed();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			
			Globals.install_timer_started = true;
		}

	}
}
