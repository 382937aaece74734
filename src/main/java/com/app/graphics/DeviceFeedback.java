/*
 * Static wrappers over the vendor backlight and vibration calls, dividing each timeout by 1000 and
 * never passing vibration less than 1.
 */
package com.app.graphics;

import com.samsung.util.LCDLight;
import com.samsung.util.Vibration;

public class DeviceFeedback {
	public static void noOp(int color, int timeout){
		
	}
	
	public static void setBacklightTimeout(long timeout){
		LCDLight.on((int) timeout / 1000);
		
	}
	
	public static void vibrate(int speed, long timeout){
		if (timeout < 1000){
			Vibration.start(1, 100);
		}else
		Vibration.start((int)timeout / 1000, 100);		
	}
	
	public static void stopVibration(){
		Vibration.stop();
	}
	

}
