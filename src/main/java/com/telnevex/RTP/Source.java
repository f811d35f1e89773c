/*
 * Keeps RTP reception statistics for one SSRC: updateSeq extends 16-bit sequence numbers with a
 * wrap counter, and UpdateStatistics turns them into cumulative loss, interval loss fraction and
 * DLSR, storing prior totals so each call covers only the span since the last.
 */
package com.telnevex.RTP;

public class Source {

	public long SSRC;
	public double fraction; 
	public long lost;			//Cumulative Number of Packet Lost
	public long last_seq;		//Extended highest sequence number received
	public long jitter;
	public long lst; 			//LSR
	public double dlsr;			//DLSR
	public boolean ActiveSender;
	public long WRAPMAX = 65536;
	public double TimeOfLastRTCPArrival;
	public double TimeOfLastRTPArrival;
	public double TimeofLastSRRcvd;
	public int NoOfRTPPacketsRcvd;
	public long cycles;
	public long max_seq;
	public long base_seq;
	public long expected_prior;
	public long received_prior;
	public long expected;
	private Session session;

	Source(Session s, long s_id) {
		session = s;
		// All three arrival times start at the session clock's current time.
		long last_timestamp = session.CurrentTime();
		SSRC = s_id;
		fraction = 0;
		lost = 0;
		last_seq = 0;
		jitter = 0;
		lst = 0;
		dlsr = 0;
		ActiveSender = false;
		TimeOfLastRTCPArrival = last_timestamp;
		TimeOfLastRTPArrival = last_timestamp;
		TimeofLastSRRcvd = last_timestamp;
		NoOfRTPPacketsRcvd = 0;
		base_seq = 0;
		expected_prior = 0;
		received_prior = 0;
	}

	public long getExtendedMax() {
		// cycles holds the wraps seen so far as a multiple of 65536.
		return cycles + max_seq;
	}
	
	public void updateSeq(long seq) {
	    if(max_seq == 0) /* for the first time */
	   max_seq = seq;
	    else {
		// A drop of more than half the sequence space counts as a wrap, e.g. max 65530 then 5 adds
		// 65536 to cycles.
		if(max_seq - seq > .5*WRAPMAX)
		    cycles = cycles + WRAPMAX;
		max_seq = seq;
	    }  
	}

	public int UpdateStatistics() {
	    	long expected_interval;
	    	long received_interval;
	    	long lost_interval;
	    	
		last_seq    = getExtendedMax();											//Part of RR
		expected    = getExtendedMax() - base_seq + 1;						// Expected
		lost        = expected - NoOfRTPPacketsRcvd;							// 24 bit 2^24 ~ 16*10^6
		// Clamped to the 24-bit field limit.
		if(lost > 0xffffff) lost = (long) 0xffffff; 		
		expected_interval = expected - expected_prior;	    
		expected_prior = expected;
		received_interval = NoOfRTPPacketsRcvd - received_prior;	    
		received_prior = NoOfRTPPacketsRcvd;
		lost_interval = expected_interval - received_interval;	    
		if(expected_interval == 0 || lost_interval<=0) fraction = 0;			
		else fraction = ((lost_interval<<8)/expected_interval);
		dlsr = (session.CurrentTime() - TimeofLastSRRcvd)/65536.0;			  
		return(0);

	}

}
