/*
 * An empty class whose only content is the Serializable marker, passed on to subclasses.
 */
package com.callenor.f1.base;

import java.io.Serializable;

public class BBase implements Serializable { 
	
}
