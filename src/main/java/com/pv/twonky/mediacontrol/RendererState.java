/*
 * Immutable snapshot of a renderer status with position and duration strings; the constructor
 * replaces nulls with UNKNOWN and empty strings, so equals, hashCode and toString never meet a
 * null field.
 */
package com.pv.twonky.mediacontrol;

public class RendererState
{
	public final RendererStatus status;

	public final String position;
	public final String duration;

	
	public RendererState(RendererStatus _status, String _position, String _duration)
	{
		status = (_status != null) ? _status : RendererStatus.UNKNOWN;
		
		position = (_position != null) ? _position : "";
		duration = (_duration != null) ? _duration : "";
	}

	
	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		
		if (o instanceof RendererState) {
			RendererState s = (RendererState) o;
			
			// Status is compared by identity, which suffices for enum constants.
			return (s.status == status && s.position.equals(position) && s.duration.equals(duration));
		}
		else {
			return false;
		}
	}
	
	
	public int hashCode()
	{
		return status.hashCode() + position.hashCode() + duration.hashCode();
	}
	
	
	public String toString()
	{
		return status + "<" + position + " of " + duration + ">";
	}
}
