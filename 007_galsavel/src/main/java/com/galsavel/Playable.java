/*
 * Contract for objects that take a progress listener, report a result and whether they are
 * finished, and can be released.
 */
package com.galsavel;

public interface Playable
{

	void setListener(ProgressListener playListener);

	void release();

	int getResult();

	boolean isFinished();

}
