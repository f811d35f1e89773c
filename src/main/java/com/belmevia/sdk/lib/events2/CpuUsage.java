/*
 * Samples /proc/stat on each refresh and turns the change in each cpu line's counters since the
 * previous refresh into a usage percentage. refresh() opens the file, reads every line in order
 * and closes it. The first line goes to totalSample when it is a cpu line, and each later cpu line
 * goes to the coreSamples entry for its position. Each sample keeps the counters it last saw, so
 * percentages cover the interval between two refreshes, and the first refresh measures from zero
 * counters. getAverageUsage and toString read these samples under the same singleton lock.
 */
package com.belmevia.sdk.lib.events2;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 *	Class which provides utility methods to read CPU usage from /proc/stat. 
 */
public class CpuUsage {

	private static CpuUsage instance = new CpuUsage(); 
	
	public static CpuUsage getInstance() {
		return instance;
	}
	
	private CpuCoreSample totalSample;
	private RandomAccessFile procStat;
	private ArrayList<CpuCoreSample> coreSamples;
	
	private CpuUsage() {
	}

	public synchronized void refresh() {
		try {
			openFile();
			readLines();
			closeFile();
		} catch (FileNotFoundException e) {
			// Clearing the handle makes closeFile and readLines skip a stream left from an earlier
			// refresh.
			procStat = null;
			Log.e("CpuUsage", "cannot open /proc/stat: " + e);
		} catch (IOException e) {
			Log.e("CpuUsage", "cannot close /proc/stat: " + e);
		} 
	}

	private void openFile() throws FileNotFoundException {
		procStat = new RandomAccessFile("/proc/stat", "r");
	}
	
	public void closeFile() throws IOException {
		if(procStat != null) {
			procStat.close();	
		}		
	}
	
	private void readLines() {
		if(procStat == null) {
			return;
		}
		try {
			procStat.seek(0);
			// -1 marks the first line, the aggregate over all cores; each later line takes the
			// next index, so the second, third, ... lines map to coreSamples 0, 1, ....
			int coreIndex = -1;
			String line = null;
			// do/while, so the null that ends the file still passes once through parseLine, which
			// logs it, before the loop stops.
			do {
				line = procStat.readLine();
				parseLine(coreIndex, line);
				coreIndex++;
			} while (line != null);
		} catch (IOException e) {
			Log.e("CpuUsage", "Ops: " + e );
		} 
	}
	
	private void parseLine(int coreIndex, String line) {
		if(line != null && line.length() > 0) {
			// Fields are split on runs of spaces, so token 0 is the label, such as cpu or cpu0,
			// and the tokens after it are counters.
			String[] tokens = line.split("[ ]+");
			if(tokens[0].indexOf("cpu") != -1){
				updateSample(coreIndex, tokens);
			}
		} else {
			Log.e("CpuUsage", "unable to get cpu line");	
		}
	}
	
	private void updateSample(int coreIndex, String[] tokens) {
		if(coreIndex == -1){
			if(totalSample == null) {
				totalSample = new CpuCoreSample();
			}
			totalSample.update(tokens);
		} else {
			if(coreSamples == null){
				coreSamples = new ArrayList<CpuCoreSample>();
			} 
			// An entry is created the first time an index is seen and updated in place afterwards,
			// keeping that core's previous counters for the next delta.
			if(coreIndex < coreSamples.size()){
				coreSamples.get(coreIndex).update(tokens);
			} else {
				CpuCoreSample cpuCoreSample = new CpuCoreSample();
				cpuCoreSample.update(tokens);
				coreSamples.add(cpuCoreSample);
			}
		}
	}
	
	public synchronized int getAverageUsage(boolean refresh) {
		if(refresh)
			refresh();
		
		int result = 0;
		// Averages only the per-core samples, not the total sample, and returns 0 while there are
		// none; integer division truncates, e.g. 33, 34 and 34 give 101 / 3 = 33.
		if(coreSamples !=  null && coreSamples.isEmpty() == false) {
			int sum = 0;
			for (int i = 0; i < coreSamples.size(); i++) {
				CpuCoreSample sample = coreSamples.get(i) ;
				sum += sample.getUsage();;
			}
			result = sum / coreSamples.size();			
		}
		
		return result;
	}	
	
	@Override
	public synchronized String toString() {
		refresh();
		
		StringBuffer sb = new StringBuffer();
		
		if(totalSample != null){
			sb.append("Cpu Total : ");
			sb.append(totalSample.getUsage());
			sb.append("%");
		}
		
		if(coreSamples != null) {
			for (int i = 0; i < coreSamples.size();i++) {
				CpuCoreSample sample = coreSamples.get(i);
				sb.append(" Cpu Core(" + i + ") : ");
				sb.append(sample.getUsage());
				sb.append("%");
			}			
		}
		
		// false avoids a second refresh right after the one above, which would measure an almost
		// empty interval.
		sb.append(" -> " ).append(getAverageUsage(false));
		
		return sb.toString();
	}
	
	public class CpuCoreSample {

		private int usage = 0;
		private long lastTotal = 0;
		private long lastIdle = 0;
		
		private int getUsage() {
			return usage;
		}

		public void update(String[] tokens) {
			
			// Token 4 is the fourth counter after the label, which /proc/stat defines as idle
			// time.
			long idle = Long.parseLong(tokens[4], 10);
			
			long total = 0;
			
			boolean first = true;
			
			// Every counter after the label token is added into total.
			for (String token : tokens) {
				if(first) {
					first = false;
				} else {
					total += Long.parseLong(token, 10);	
				}						
			}

			long idleDelta = idle - lastIdle;
	        long totalDelta = total - lastTotal;

	        // Busy share of the interval: if total rose by 200 and idle by 150, (200 - 150) / 200
	        // = 0.25, stored as 25.
	        float usage = (float)(totalDelta - idleDelta) / (float)totalDelta;
	        
	        this.usage = (int)(usage * 100.0f);
	        
	        // Saved after the calculation, so the next update measures from this sample.
	        this.lastTotal = total;
	        this.lastIdle = idle;
	        
	        Log.i("CpuUsage", "CPU total=" + total + "; idle=" + idle  + "; usage=" + this.usage);	        
		}	
	}
}
