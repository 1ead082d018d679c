/*
 * Bit set packed into 32-bit int words, with bits numbered from 1. set grows the array when given
 * a bit past the current length, while get and clear treat such bits as unset and ignore them.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//
//  This class implements a set of bits as a bitmask.
//

public class PrefBitVector
{
    int  [] m_pBits;
    int     m_iLength;
    int     bitsPerWord = 32;

    public PrefBitVector ()
    {
        this (32);
    }

    public PrefBitVector (int iLength)
    {
        m_iLength = iLength;

        // Words needed = (length-1)/32 + 1: 32 bits gives 1 word, 40 gives 2.
        int iLen = ((iLength - 1) / bitsPerWord) + 1;

        m_pBits = new int [iLen];

        clearAll();
    }

    public void    set     (int iBit)
    {
        if (iBit > m_iLength)
        {
            int  iOldLen = ((m_iLength - 1) / bitsPerWord) + 1;
            int  iLen    = ((iBit      - 1) / bitsPerWord) + 1;

            // Reallocates only when the new bit needs more words, copying the old words and
            // zero-filling the rest; set(40) on a 32-bit vector grows it from 1 word to 2.
            if (iOldLen < iLen)
            {
                int pBits [] = new int [iLen];

                for (int iWord = 0; iWord < iLen; iWord++)
                {
                    pBits [iWord] = iWord < iOldLen ? m_pBits [iWord] : 0;
                }

                m_pBits  = pBits;
            }

            m_iLength = iBit;
        }

        // Bit 33 lands in word (33-1)/32 = 1 at shift 33-32 = 1.
        int iWord = (iBit - 1) / bitsPerWord;

        m_pBits [iWord] |= 1 << (iBit - (iWord * bitsPerWord));
    }

    public void    clear   (int iBit)
    {
        if (iBit <= m_iLength)
        {
            int iWord = (iBit - 1) / bitsPerWord;

            m_pBits [iWord] &= ~(1 << (iBit - (iWord * bitsPerWord)));
        }
    }

    public boolean isAnySet()
    {
        // Only the words covering m_iLength are checked.
        int iLen = ((m_iLength - 1) / bitsPerWord) + 1;

        for (int i = 0; i < iLen; i++)
        {
            if (m_pBits [i] != 0) return true;
        }

        return false;
    }

    public void    clearAll()
    {
        int iLen = ((m_iLength - 1) / bitsPerWord) + 1;

        for (int iWord = 0; iWord < iLen; iWord++)
        {
            m_pBits [iWord] = 0;
        }
    }

    public boolean get     (int iBit)
    {
        if (iBit <= m_iLength)
        {
            int iWord = (iBit - 1) / bitsPerWord;

            return (m_pBits [iWord] & (1 << (iBit - (iWord * bitsPerWord)))) != 0;
        }
        else
        {
            return false;
        }
    }
};
