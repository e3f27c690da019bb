package calbezo;

import java.util.Comparator;

/**
 * A comparator that can also reduce an instance to the part it compares, its common factor.
 */
public interface CommonFactorComparator<T> extends Comparator<T> {

	T makeCommonFactorInstance(T originalInstance);
}
