package com.solviza.packaging.platform.common;

class TimingStats  
{
	private String label;
	private long average;
	private long max;
	private long min;
	private long count;
	private long recordedCount;
	private long window[];
	private int windowSize=200;
	private int windowPos=0;
	private int recordPos=0;
	private long total;

	// reset the stats on construction 
	public TimingStats(String label) {
		this.label=label;
		this.average=0;
		this.max=0;
		this.min=1000000;
		this.count=0;
		this.recordedCount=0;

		this.window = new long[this.windowSize];		
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	/**
    * Update the accumulated mean response time with the given sample.
    * @param value  the duration of this activity
    */
	public void updateStats(long value) {
		
		// Subtracts the value addToWindow stored at this slot, then clears the slot; differences
		// of zero or less count as 1.
		long streamValue = value - window[windowPos];
		
		if (streamValue <= 0) streamValue = 1;
		
		
		this.window[this.windowPos]=0;
		this.windowPos++;
		if (this.windowPos>=this.windowSize)
		{
			this.windowPos=0;
		}
		
		// record increments count first, so the first recorded sample takes the else path with
		// count 1.
		if (this.count == 0) {
			this.min=streamValue;
			this.max=streamValue;
			this.average=streamValue;
			return;
		} else {
			if (streamValue<this.min)
			{
				this.min=streamValue;
			}
			if (streamValue>this.max)
			{
				this.max=streamValue;
			}
		}
		// running average
		this.average = (((average * (count-1)) + streamValue)/count);
		
		this.total += streamValue;
	}
	
	public long getAverage()
	{
		return this.average;
	}

	public long getTotal()
	{
		return this.total;
	}



   /**
    * Produce a summary of the statistics.
    * @return a String reporting the statistics
    */
   public String summary() {
      StringBuffer b = new StringBuffer();
      b.append(label);
      b.append(" " + total);
      b.append(" " + average);
      b.append(" " + recordedCount);
      b.append(" " + count);
      b.append(" " + max);
      b.append(" " + min);
      return b.toString();
   }

   /**
    * Add a value into a sliding window.
    */
   public void addToWindow(long streamValue) {

		// recordPos advances independently of windowPos; both wrap at the window length of 200.
		this.recordedCount++;
		this.window[this.recordPos] = streamValue;
		this.recordPos++;
		if (this.recordPos >= this.window.length) {
			this.recordPos = 0;
		}
   }
   
   public void record(long streamValue)
   {    
           this.count++;
           updateStats(streamValue);
   }

}
