/*
 * Measures wall-clock time from construction and formats it, labelled with the timer's name, as
 * days, hours, minutes, seconds and leftover milliseconds.
 */
package com.galrotor.afc.utils;

public class Timer {
	private String name = null;
	private long startTime, endTime;
	private long elapsedTime;
	
	public Timer(String timerName) {
		name = timerName;
		startTime = System.currentTimeMillis();
	}
	
	public String getElapsedTime() {
		long days, hours, minutes, seconds;
		// Each call measures from construction, so repeated calls report cumulative time, not
		// laps.
		endTime = System.currentTimeMillis();
		elapsedTime = endTime - startTime;
		String string = "";
		
		// Each unit is divided out and subtracted in turn, e.g. 90061001 ms gives 1 day, 1 hour, 1
		// minute, 1 second, 1 millisecond.
		days = ((elapsedTime/(1000 * 60 * 60 * 24)));
		elapsedTime = elapsedTime - days * (24 * 60 * 60 * 1000);
		hours = ((elapsedTime/(1000 * 60 * 60))) ;
		elapsedTime = elapsedTime - hours * (60 * 60 * 1000);
		minutes = ((elapsedTime/(1000 * 60))) ;
		elapsedTime = elapsedTime - minutes * (60 * 1000);
		seconds = ((elapsedTime/(1000))) ;
		elapsedTime = elapsedTime - seconds * (1000);
		
		string = days + " day(s) " + hours + " hour(s) " +
		minutes + " minute(s) " + seconds + " second(s) " +
		elapsedTime + " millisecond(s)";
		
		return "Elapsed Time [" + name + "]: " + string;
	}
	
	public static void main(String args[]) throws Exception {
		Timer timer = new Timer("My Test");
		for(int i = 0; i < 100; i++)
			System.out.println("xxxxxxxxxxxxxxxxxxxxxx");
		System.out.println(timer.getElapsedTime());
	}
}
