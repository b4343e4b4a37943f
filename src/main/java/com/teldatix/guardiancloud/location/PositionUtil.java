/*
 * Declares an empty class with no fields or methods.
 */
package com.teldatix.guardiancloud.location;

public class PositionUtil {
}
