/*
 * Declares an empty public class in the utils package.
 */
package utils;

public class KC2JDBM {
}
