package com.galsavel.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * StreamPersistable lets a class write and read its important data using
 * only DataOutput/InputStreams, so it can be stored or transmitted in a
 * non-intrusive way.
 */
public interface StreamPersistable {

	/** Writes the instance fields to the stream. */
	void writeTo(DataOutputStream s) throws IOException;

	/** Reads the instance fields in the same order from the stream. */
	void readFrom(DataInputStream s) throws IOException;
}
