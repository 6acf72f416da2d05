/*
 * Adapts two Sequencer objects to Runnable: run passes argument to receiver.handle.
 */
package com.milerel.kclientlibv40;

class DelegatingRunnable
	implements Runnable
	{
	final Sequencer receiver, argument;
	
	DelegatingRunnable(Sequencer receiver, Sequencer argument)
		{ this.receiver = receiver;  this.argument = argument; }
	@Override
	public void run()
		{ receiver.handle(argument); }
	}
