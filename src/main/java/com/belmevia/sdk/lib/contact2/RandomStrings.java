package com.belmevia.sdk.lib.contact2;

import java.util.Random;

public class RandomStrings {
	private static final Random random = new Random();
    /**
     * <p>Creates a random string whose length is the number of characters
     * specified.</p>
     *
     * <p>Characters will be chosen from the set of alphanumeric characters.</p>
     *
     * @param count  the length of random string to create
     * @return the random string
     */
    public static String randomString(int count) {
        return randomString(count, true, true);
    }

    /**
     * <p>Creates a random string whose length is the number of characters
     * specified.</p>
     *
     * <p>Characters will be chosen from the set of characters specified
     * by the boolean inputs.</p>
     *
     * @param count  the length of random string to create
     * @param letters  if <code>true</code>, generated string may include
     *  alphabetic characters
     * @param numbers  if <code>true</code>, generated string may include
     *  numeric characters
     * @return the random string
     */
    public static String randomString(int count, boolean letters, boolean numbers) {
        return randomString(count, 0, 0, letters, numbers);    
    }

    /**
     * <p>Creates a random string whose length is the number of characters
     * specified.</p>
     *
     * <p>Characters will be chosen from the set of characters which match
     * the <code>letters</code> and <code>numbers</code> arguments.</p>
     * 
     * <p>If <code>start</code> and <code>end</code> are both <code>0</code>, 
     * <code>start</code> and <code>end</code> are set to <code>' '</code> and 
     * <code>'z'</code>, the  ASCII printable characters, will be used, 
     * unless <code>letters</code> and <code>numbers</code> are both 
     * <code>false</code>, in which case, <code>start</code> and <code>end</code>
     * are set to <code>0</code> and <code>Integer.MAX_VALUE</code>.
     * 
     * @param count  the length of random string to create
     * @param start  the position in set of chars to start at
     * @param end  the position in set of chars to end before
     * @param letters  if <code>true</code>, generated string may include 
     *  alphabetic characters
     * @param numbers  if <code>true</code>, generated string may include
     *  numeric characters
     * @return the random string
     */
    public static String randomString(
            int count, int start, int end, boolean letters, boolean numbers) {
        return buildRandomString(count, start, end, letters, numbers, null, random);
    }

    /**
     * <p>Creates a random string based on a variety of options, using
     * supplied source of randomness.</p>
     * 
     * <p>If start and end are both <code>0</code>, start and end are set 
     * to <code>' '</code> and <code>'z'</code>, the ASCII printable 
     * characters, will be used, unless <code>letters</code> and 
     * <code>numbers</code> are both <code>false</code>, in which case, start
     * and end are set to <code>0</code> and <code>Integer.MAX_VALUE</code>. 
     *
     * <p>If set is not <code>null</code>, characters between start and 
     * end are chosen.</p>
     * 
     * <p>This method accepts a user-supplied {@link Random}
     * instance to use as a source of randomness. By seeding a single
     * {@link Random} instance with a fixed seed and using it for each call,
     * the same random sequence of strings can be generated repeatedly
     * and predictably.</p>
     *
     * @param count  the length of random string to create
     * @param start  the position in set of chars to start at
     * @param end  the position in set of chars to end before
     * @param letters  if <code>true</code>, generated string may include 
     *  alphabetic characters
     * @param numbers  if <code>true</code>, generated string may include
     *  numeric characters
     * @param chars  the set of chars to choose randoms from. 
     *  If <code>null</code>, then it will use the set of all chars.
     * @param random  a source of randomness.
     * @return the random string
     * @throws ArrayIndexOutOfBoundsException if there are not 
     *  <code>(end - start) + 1</code> characters in the set array.
     * @throws IllegalArgumentException if <code>count</code> &lt; 0.
     */
    public static String buildRandomString(int count, int start, int end, boolean letters, boolean numbers, char[] chars, Random random) {
        if (count == 0) {
            return "";
        } else if (count < 0) {
            throw new IllegalArgumentException("Requested random string length " + count + " is less than 0.");
        }
        if ((start == 0) && (end == 0)) {
            end = 'z' + 1;
            start = ' ';
            if (!letters && !numbers) {
                start = 0;
                end = Integer.MAX_VALUE;
            }
        }

        StringBuffer buffer = new StringBuffer();
        final int gap = end - start;

        while (count != 0) {
            count--;
            char ch;
            if (chars == null) {
                ch = (char) (random.nextInt(gap) + start);
            } else {
                ch = chars[random.nextInt(gap) + start];
            }
            if ((letters && numbers && Character.isLetterOrDigit(ch))
                || (letters && Character.isLetter(ch))
                || (numbers && Character.isDigit(ch))
                || (!letters && !numbers)) {
                buffer.append(ch);
            } else {
                count++;
            }
        }
        return buffer.toString();
    }
}
