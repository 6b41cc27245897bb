/*
 * Turns accelerometer readings into one of four orientations and pushes each change to registered
 * listeners. One shared instance owns a single SensorEventListener: startSensor adds a listener
 * and registers with the SensorManager, and stopSensor removes one listener.
 * Listener.onSensorChanged classifies each reading and calls setOrientation only when the result
 * differs from the stored value, which then notifies the listeners.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.interfaces.OrientationListener;

public class OrientationSensor {
	private static OrientationSensor sInstance;
	private SensorEventListener mSensorEventListener = new Listener();
	private SensorManager mSensorManager;
	/**
	 * Starts at 0, so a first upright reading notifies nobody.
	 */
	int mOrientation = 0;
	private List<OrientationListener> mOrientationListener = new ArrayList<OrientationListener>();

	public static OrientationSensor getInstance() {
		if(sInstance == null) {
			sInstance = new OrientationSensor();
		}
		return sInstance;
	}

	/**
	 * The first getInstance call needs Controller to have a current activity, since the
	 * SensorManager is obtained from it.
	 */
	private OrientationSensor() {
		mSensorManager = (SensorManager) Controller.getInstance().getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
	}
	/**
	 * Start listening to sensor
	 * @param orientationListener can be null.
	 * 	
	 */
	public void startSensor(OrientationListener orientationListener) {
		addOrientationListener(orientationListener);
		// A null listener adds nothing but still starts the sensor at the normal delay rate.
		mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public void stopSensor(OrientationListener orientationListener) {
		// Removes this listener; the sensor is unregistered only once no listeners remain.
		removeOrientationListener(orientationListener);
		if(mOrientationListener.isEmpty()) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
	}
	
	/**
	 * get the current orientation
	 * @return 0 - device is upright, 90 - on the right side, 180 - upside down, 270 - on the left side
	 */
	public int getCurrentOrientation() {
		return mOrientation;
	}
	
	public void addOrientationListener(OrientationListener orientationListener) {
		if(orientationListener != null) {
			// Duplicates are ignored, so each listener is called once per change.
			if(!mOrientationListener.contains(orientationListener)) {
				mOrientationListener.add(orientationListener);
			}
		}
	}
	
	public void removeOrientationListener(OrientationListener orientationListener) {
		if(orientationListener != null) {
			if(mOrientationListener.contains(orientationListener)) {
				mOrientationListener.remove(orientationListener);
			}
		}
	}
	
	/**
	 * Listeners are called in the order they were added, and each one receives the new value.
	 */
	private void setOrientation(int orientation) {
		mOrientation = orientation;
		for(int i = 0; i < mOrientationListener.size(); ++i) {
			mOrientationListener.get(i).orientationChanged(mOrientation);
		}
    }
	
	private class Listener implements SensorEventListener 
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {       
        	// Values are in m/s2, so 5 is about half of gravity: x 0.3, y 9.7 reads as upright and
        	// x -9.6, y 0.5 reads as 90. Readings that match no branch leave the orientation
        	// unchanged, such as a device lying flat with x and y near 0, a diagonal tilt of x 6,
        	// y 6, or a value of exactly 5.
        	float _x = event.values[0];
            float _y = event.values[1];
            
            if(_x < 5 && _x > -5 && _y > 5) //device is upright
            {
                if(mOrientation != 0)
                {
                    setOrientation(0);
                }
            }
            else if(_x < -5 && _y < 5 && _y > -5) //device is on the right side
            {
                if(mOrientation != 90)
                {
                    setOrientation(90);
                }
            }
            else if(_x < 5 && _x > -5 && _y < -5) //device is upside down
            {
                if(mOrientation != 180)
                {
                    setOrientation(180);
                }                       
            }
            else if(_x > 5 && _y < 5 && _y > -5) //device is on the left side
            {
                if(mOrientation != 270)
                {
                    setOrientation(270);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
                  
        {
        }              
    }
}
