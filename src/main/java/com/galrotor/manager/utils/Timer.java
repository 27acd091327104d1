/*
 * Measures wall-clock time from construction and reports it as a labelled breakdown from days down
 * to milliseconds; main prints 100 lines and then that report.
 */
package com.galrotor.manager.utils;

public class Timer {
	
	private String name = null;
	
	private long startTime;

	private long endTime;

	private long elapsedTime;

	public Timer(String name) {
		this.name = name;
		startTime = System.currentTimeMillis();
	}	

	public String getElapsedTime() {
		// startTime is never reset, so each call measures from construction and repeated calls
		// give growing totals.
		endTime = System.currentTimeMillis();
		elapsedTime = endTime - startTime;

		String string = "";

		// Each unit keeps the whole quotient and passes on the remainder: 3,723,456 ms gives 0
		// days, 1 hour, 2 minutes, 3 seconds and 456 milliseconds.
		long days = elapsedTime / (1000 * 60 * 60 * 24);
		elapsedTime -= days * 24 * 60 * 60 * 1000;

		long hours = elapsedTime / (1000 * 60 * 60);
		elapsedTime -= hours * 60 * 60 * 1000;

		long minutes = elapsedTime / (1000 * 60);
		elapsedTime -= minutes * 60 * 1000;

		long seconds = (elapsedTime / 1000);
		elapsedTime -= seconds * 1000;

		string = days + " day(s) " + hours + " hour(s) " + minutes
				+ " minute(s) " + seconds + " second(s) " + elapsedTime
				+ " millisecond(s)";

		return "Elapsed Time [" + name + "]: " + string;
	}

	public static void main(String args[]) throws Exception {
		Timer timer = new Timer("My Test");
		
		for (int i=0; i < 100; i++) {
			System.out.println("xxxxxxxxxxxxxxxxxxxxxx");
		}

		System.out.println(timer.getElapsedTime());
		
	}
	
}
