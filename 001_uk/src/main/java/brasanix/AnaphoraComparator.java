/*
 * Ranks candidate antecedent nodes for one anaphor so that the best candidates sort first. The
 * anaphor itself goes last, then nodes not before it, then nodes in a later sentence. Remaining
 * ties are settled in turn by number disagreement, no shared string, and sentence distance.
 */
package brasanix;

import java.util.Comparator;

import standoff.node.Node;

public class AnaphoraComparator implements Comparator<Node>
{
	private Node anaphora;
	private boolean isSingular;
	
	public AnaphoraComparator(Node anaphora)
	{
		this.anaphora = anaphora;
		// Computed once, since every comparison checks each candidate's number against the
		// anaphor's.
		this.isSingular = CorefUtils.isSingular(anaphora);
	}
	
	@Override
	public int compare(Node n1, Node n2)
	{
		// A negative result puts n1 first, so returning 1 for the anaphor pushes it behind every
		// other node.
		if(n1 == n2)
		{
			return 0;
		}
		else if(n1 == anaphora)
		{
			return 1;
		}
		else if(n2 == anaphora)
		{
			return -1;
		}
		
		boolean n1after = !CorefUtils.isBeforeAnaphor(n1, anaphora);
		boolean n2after = !CorefUtils.isBeforeAnaphor(n2, anaphora);
		
		// Nodes not before the anaphor sort after all earlier ones, and among themselves by
		// ascending offset.
		if(n1after && n2after)
		{
			return n1.getOffset().compareTo(n2.getOffset());
		}
		else if(n1after)
		{
			return 1;
		}
		else if(n2after)
		{
			return -1;
		}
		
		
		boolean s1diff = CorefUtils.isSentenceAfter(n1, anaphora);
		boolean s2diff = CorefUtils.isSentenceAfter(n2, anaphora);
		
		if(s1diff && s2diff)
		{
			return n1.getOffset().compareTo(n2.getOffset());
		}
		else if(s1diff)
		{
			return 1;
		}
		else if(s2diff)
		{
			return -1;
		}
		
		
		
		boolean n1single = CorefUtils.isSingular(n1);
		boolean n2single = CorefUtils.isSingular(n2);
		
		// A candidate that matches the anaphor's singularity sorts ahead of one that does not; a
		// tie falls through.
		if(n1single == isSingular && n2single != isSingular)
		{
			return -1;
		}
		else if(n1single != isSingular && n2single == isSingular)
		{
			return 1;
		}
		
		
		boolean n1string = CorefUtils.shareString(n1, anaphora);
		boolean n2string = CorefUtils.shareString(n2, anaphora);
		
		if(n1string == false && n2string)
		{
			return 1;
		}
		else if(n1string && !n2string)
		{
			return -1;
		}
		
		
		
		boolean s1ShareSentence = CorefUtils.shareSentence(n1, anaphora);
		boolean s2ShareSentence = CorefUtils.shareSentence(n2, anaphora);
		
		// In the anaphor's sentence, a candidate whose head isIofI sorts later; otherwise the
		// larger head offset comes first, e.g. 40 before 25.
		if(s1ShareSentence && s2ShareSentence)
		{
			boolean n1IsIofI = CorefUtils.isIofI(n1.getHead(), anaphora);
			boolean n2IsIofI = CorefUtils.isIofI(n2.getHead(), anaphora);
			
			if(!n1IsIofI && n2IsIofI)
			{
				return -1;
			}
			else if(n1IsIofI && !n2IsIofI)
			{
				return 1;
			}
			
			return n2.getHead().getOffset().compareTo(n1.getHead().getOffset());
		}
		
		// Across sentences, the candidate in the later sentence comes first; the id breaks the
		// last tie.
		if(CorefUtils.isSentenceBefore(n1, n2))
		{
			return 1;
		}
		else if(CorefUtils.isSentenceAfter(n1, n2))
		{
			return -1;
		}
		else
		{
			return n1.getId().compareTo(n2.getId());
		}
	}
}
