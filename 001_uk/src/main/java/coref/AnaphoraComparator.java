/*
 * Orders candidate antecedent nodes for one anaphor, with a negative result placing n1 first, so
 * sorting puts preferred candidates ahead. Each compare walks a fixed chain of tests: the anaphor
 * itself, position relative to the anaphor, isSentenceAfter, number agreement and isIofI. It then
 * uses head-base match and head offset within a shared sentence, or sentence order otherwise, and
 * ends on node ids.
 */
package coref;

import java.util.Comparator;

import standoff.node.Node;

public class AnaphoraComparator implements Comparator<Node>{

	private Node anaphora;
	private boolean isSingular;
	
	public AnaphoraComparator(Node anaphora){
		this.anaphora = anaphora;
		// Computed once per comparator, since every comparison checks candidates against the
		// anaphor's number.
		this.isSingular = CorefUtils.isSingular(anaphora);
	}
	
	@Override
	public int compare(Node n1, Node n2) {
		if (n1 == n2){
			return 0;
		}
		else if (n1 == anaphora){
			return 1; // n1 is farther from the anaphor than n2
		}
		else if (n2 == anaphora){
			return -1; // n2 is far from n1
		}
		else{
			boolean n1after = !CorefUtils.isBeforeAnaphor(n1, anaphora);
			boolean n2after = !CorefUtils.isBeforeAnaphor(n2, anaphora);
			if (n1after && n2after){
				// sort by position of phrase
				return n1.getOffset().compareTo(n2.getOffset());
			}
			else if (n1after){
				return 1; // n1 is far from n2
			}
			else if (n2after){
				return -1; // n2 is far from n1
			}
			
			boolean s1diff = CorefUtils.isSentenceAfter(n1, anaphora); // different sentence
			boolean s2diff = CorefUtils.isSentenceAfter(n2, anaphora); // different sentence
			if (s1diff && s2diff){
				// sort by position of phrase
				return n1.getOffset().compareTo(n2.getOffset());
			}
			else if (s1diff){
				return 1; // n1 is far from n2
			}
			else if (s2diff){
				return -1; // n2 is far from n1
			}
			
			boolean n1single = CorefUtils.isSingular(n1);
			boolean n2single = CorefUtils.isSingular(n2);
			// A candidate whose singularity matches the anaphor's goes first; when both or neither
			// match, later tests decide.
			if (n1single == isSingular && n2single != isSingular){
				return -1;
			}
			else if (n1single != isSingular && n2single == isSingular){
				return 1;
			}
			
			boolean s1ShareSentence = CorefUtils.shareSentence(n1, anaphora);
			boolean s2ShareSentence = CorefUtils.shareSentence(n2, anaphora);
			
			boolean n1IsIofI = CorefUtils.isIofI(n1.getHead(), anaphora);
			boolean n2IsIofI = CorefUtils.isIofI(n2.getHead(), anaphora);
			if (n1IsIofI == false && n2IsIofI == true){
				return -1;
			}
			else if (n1IsIofI == true && n2IsIofI == false){
				return 1;
			}
			
			boolean n1headbase = CorefUtils.shareHeadBase(n1, anaphora);
			boolean n2headbase = CorefUtils.shareHeadBase(n2, anaphora);
			
			if (s1ShareSentence && s2ShareSentence){
				if (n1headbase == false && n2headbase == true){
					return 1;
				}
				else if (n1headbase == true && n2headbase == false){
					return -1;
				}
				else{
					// The arguments are reversed, so the candidate whose head has the larger
					// offset sorts first.
					return n2.getHead().getOffset().compareTo(n1.getHead().getOffset());
				}
			}
			else{
				if (CorefUtils.isSentenceBefore(n1, n2)){
					return 1;
				}
				else if (CorefUtils.isSentenceAfter(n1, n2)){
					return -1;
				}
				else{
					// The last tie-break is on id, so nodes equal on every earlier test still get
					// a fixed order.
					return n1.getId().compareTo(n2.getId());
				}
			}
		}
	}
}
