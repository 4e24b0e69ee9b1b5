/*
 * Orders keys with String.compareTo, which compares UTF-16 code units, so "Z" sorts before "a". A
 * key that is not a String throws ClassCastException.
 */
package com.privebex.android.payment.redeem;

import java.util.Comparator;

final class StringKeyComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		String str1 = (String) o1;
		String str2 = (String) o2;
		return str1.compareTo(str2);
	}

	private static int compareStrings(String first, String second) {
		return first.compareTo(second);
	}
}
