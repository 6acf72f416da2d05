package com.milerel.kclientlibv40;

/**
 * Lets receiver.handle(argument) be posted wherever a Runnable is expected.
 */
class DelegatingRunnable
	implements Runnable
	{
	final Sequencer receiver, argument;
	
	DelegatingRunnable(Sequencer sequencer1, Sequencer sequencer2)
		{ this.receiver = sequencer1;  this.argument = sequencer2; }
	@Override
	public void run()
		{ receiver.handle(argument); }
	}
