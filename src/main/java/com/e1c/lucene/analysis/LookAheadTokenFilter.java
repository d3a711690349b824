/*
 * Delays the stream by one token so callers can inspect the token that follows the current one.
 * incrementToken keeps the current and next tokens as captured attribute states and restores the
 * current one into the live attributes. lookAhead either briefly restores the next state or reads
 * an attribute straight out of it, using reflection on the private fields of
 * AttributeSource.State.
 */
package com.e1c.lucene.analysis;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Supplier;

import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.util.Attribute;
import org.apache.lucene.util.AttributeSource;

/**
 * Actually this is LookAhead(1)
 */
public class LookAheadTokenFilter extends TokenFilter {

	/**
	 * Captured state of the token now exposed; nextToken is the one after it, and null at end of
	 * input.
	 */
	protected State curToken = null;
	protected State nextToken = null;
	
	protected static final Field State_attribute;
	protected static final Field State_next;

	static {
		try {
			// State is a linked list whose nodes hold an attribute copy and the next node; a
			// missing field fails class loading with an unchecked error.
			State_attribute = AttributeSource.State.class.getDeclaredField("attribute");
			State_next = AttributeSource.State.class.getDeclaredField("next");
			
			State_attribute.setAccessible(true);
			State_next.setAccessible(true);
		}
		catch ( NoSuchFieldException e) {
			throw UncheckedError.wrapError(e);
		}
	}


	public LookAheadTokenFilter(TokenStream in) {
		super(in);
	}

	/**
	 * Returns defaultValue when there is no next token. Otherwise the supplier reads the live
	 * attributes while they hold the next token, and the finally block restores the current one.
	 */
	public <T> T lookAhead(T defaultValue, Supplier<T> ahead) {
		try {
			if ( nextToken == null ) {
				return defaultValue;
			}
						
			restoreState(nextToken);
			return ahead.get();
		} 
		catch( Exception e) {
			throw UncheckedError.wrapError(e);
		} 
		finally {
			if ( curToken != null ) {
				restoreState(curToken);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Attribute> T lookAhead(Class<?> attrType) {
		if ( nextToken == null ) {
			return null;
		}

		// The returned object belongs to the buffered state, not to the live attributes.
		return findAttr(nextToken, attrType);
	}

	@Override
	public final boolean incrementToken() throws IOException {
		curToken = nextToken;
		nextToken = null;

		// On the first call both slots are empty, so the first captured token moves to curToken
		// and the loop reads one more. Later calls read exactly one token, or none at end of
		// input.
		while ( nextToken == null && input.incrementToken() ) {
			nextToken = captureState();
			if ( curToken == null ) {
				curToken = nextToken;
				nextToken = null;
			}
		}

		if( curToken != null ) {
			restoreState(curToken);
			return true;
		}

		// Reached only once both buffered tokens are used up.
		return false;
	}

	@Override
	public void reset() throws IOException {
		super.reset();
		curToken = null;
		nextToken = null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T findAttr(State state, Class<?> attrType) {
	
		try {
			// Returns the first attribute copy in the list that is an instance of attrType, or
			// null if there is none.
			while ( state != null){
				Object  attr = State_attribute.get(state);
				if ( attrType.isInstance(attr) ){
					return (T)attr;
				}
				state = (State)State_next.get(state);
			}
	
		} 
		catch (IllegalAccessException e) {
			throw UncheckedError.wrapError(e);
		}
	
		return null;
	}
}
