/*
 * Holds a mutable start and end character position used as a range whose size is end minus start.
 * Containment and overlap tests both treat the end as inclusive. Ordering sorts by start ascending
 * and, for equal starts, puts the longer range first, so an enclosing range comes before the
 * ranges it contains.
 */
package standoff;

public class Offset implements Comparable<Offset>
{
	private int startOffset;
	private int endOffset;
	
	public Offset(int startOffset, int endOffset)
	{
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}
	
	public Offset(Offset offset)
	{
		startOffset = offset.startOffset;
		endOffset = offset.endOffset;
	}
	
	public int getStartOffset()
	{
		return startOffset;
	}
	
	public void setStartOffset(int startOffset)
	{
		this.startOffset = startOffset;
	}
	
	public int getEndOffset()
	{
		return endOffset;
	}
	
	public void setEndOffset(int endOffset)
	{
		this.endOffset = endOffset;
	}
	
	public int getSize()
	{
		return endOffset - startOffset;
	}
	
	/**
	 * Inclusive on both ends, so a range counts as inside itself.
	 */
	public boolean isInsideOf(Offset offset)
	{
		if (offset.getStartOffset() <= startOffset && endOffset <= offset.getEndOffset())
			return true;
		return  false;
	}
	
	/**
	 * Example: comparing (3,10) with (3,7) gives -1, so (3,10) sorts first; callers should rely
	 * only on the sign of the result.
	 */
	public int compareTo(Offset offset)
	{
		if (offset.getStartOffset() < startOffset)
			return 2;
		else if (startOffset < offset.getStartOffset())
			return -2;
		
		if (offset.getEndOffset() < endOffset)
			return -1;
		else if (endOffset < offset.getEndOffset())
			return 1;
		
		return 0;		
	}
	
	public boolean equals(Object obj)
	{
		
		if (obj instanceof Offset)
		{
			Offset rt = (Offset)obj;
			if (rt.startOffset == startOffset && rt.endOffset == endOffset)
				return true;
			return false;
		}
		return false;
	}
	
	public int hashCode()
	{
		return (startOffset << 16 + endOffset);
	}
	
	public String toString()
	{
		return new StringBuilder("(").append(startOffset).append(", ").append(endOffset).append(")").toString();
	}
	
	/**
	 * Endpoints count as shared positions, so (0,5) and (5,9) overlap; the four checks test
	 * whether either range's start or end falls within the other range.
	 */
	public boolean hasOverlap(Offset offset)
	{
		if (startOffset <= offset.getStartOffset() && offset.getStartOffset() <= endOffset)
			return true;
		else if (startOffset <= offset.getEndOffset() && offset.getEndOffset() <= endOffset)
			return true;
		
		else if (offset.getStartOffset() <= startOffset && startOffset <= offset.getEndOffset())
			return true;
		else if (offset.getStartOffset() <= endOffset && endOffset <= offset.getEndOffset())
			return true;
		
		return false;
	}
}
