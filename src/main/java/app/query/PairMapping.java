/*
 * Base for elements that carry id pairs. parsePairs turns a comma-separated list of dot-joined
 * integers into an array of two-element arrays, and findValue looks up a pair's second number by
 * its first.
 */
package app.query;

import java.util.StringTokenizer;

public abstract class PairMapping
{
    public int id;
    public boolean optional;
    public int[][] pairs;

    /**
     * "3.7,4.9" gives {{3, 7}, {4, 9}}, while null or empty leaves pairs unchanged. Each token
     * needs a '.', since without one substring receives -1 and throws; both sides must parse as
     * integers.
     */
    public void parsePairs(final String value)
    {
        if (value != null && value.length() > 0)
        {
            int c = value.indexOf(',');

            if (c == -1)
            {
                c = value.indexOf('.');
                int[] map = new int[2];
                map[0] = Integer.valueOf(value.substring(0, c)).intValue();
                map[1] = Integer.valueOf(value.substring(c + 1)).intValue();
                pairs = new int[1][];
                pairs[0] = map;
            }
            else
            {
                final StringTokenizer st = new StringTokenizer(value, ",");
                pairs = new int[st.countTokens()][];
                int k = 0;
                while (st.hasMoreTokens())
                {
                    final String token = st.nextToken();
                    c = token.indexOf('.');
                    int[] map = new int[2];
                    map[0] = Integer.valueOf(token.substring(0, c)).intValue();
                    map[1] = Integer.valueOf(token.substring(c + 1)).intValue();
                    pairs[k++] = map;
                }
            }
        }
    }

    /**
     * Returns the second number of the first pair whose first number equals id, or -1 when pairs
     * is null, empty or has no match. With the pairs above, findValue(4) is 9 and findValue(5) is
     * -1.
     */
    public int findValue(final int id)
    {
        int pcount = pairs == null ? 0 : pairs.length;

        if (pcount == 0)
        {
            return -1;
        }

        if (pcount == 1)
        {
            int[] p = pairs[0];
            return (p[0] == id ? p[1] : -1);
        }

        for (int i = 0; i < pairs.length; i++)
        {
            int[] p = pairs[i];
            if (p[0] == id)
            {
                return p[1];
            }
        }

        return -1;
    }

    public int getId()
    {
        return id;
    }
}
