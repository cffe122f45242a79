package com.torrazo.etc.util;

import java.math.BigInteger;
import java.util.BitSet;

/**
 * <p>A bit set that handles unknown bits.</p>
 */
public class WildBitSet
{
    /**
     * Value of each bit. A 1 only ever appears where the matching knownBits bit is 1, so unknown
     * bits always read as 0. Both arrays always have the same length.
     */
    private long[] bits;
    private long[] knownBits;
    /**
     * Units from this index up are zero in both arrays. Growth, cloning and all the scans rely on
     * that and stop at this count.
     */
    private int unitsInUse=0;
    
    // Values for working on the individual bits - base units are longs
    private static final int BIT_INDEX_MASK = 0x3F; // = ( BITS_PER_UNIT - 1 )
    
    // Long masks
    private static final long WORD_MASK = 0xFFFFFFFFFFFFFFFFl;
    
        
    // Mask consts are used to work out if a particular bit depends on another.
    // dependMask[n] selects the lower bit of each pair of bits 2^n apart within a long.
    private static final long[] dependMask =
        new long[] {0x5555555555555555l,
                    0x3333333333333333l,
                    0x0f0f0f0f0f0f0f0fl,
                    0x00ff00ff00ff00ffl,
                    0x0000ffff0000ffffl,
                    0x00000000ffffffffl};

    // utility functions
    private static int unitIndex( int bitIdx )
    {
        // For example, bit 130 lives in unit 2.
        return bitIdx >> 6; // = (bitIndex / BITS_PER_UNIT)
    }
    private static long bit( int bitIdx )
    {
        // For example, bit 130 gives 1l << 2 within its unit.
        return 1l << ( bitIdx & BIT_INDEX_MASK );
    }
    
    private void ensureCapacity( int units )
    {
        // An empty array stays empty when doubled, so at least one unit is always requested.
        if( units < 1 )
        {
            // Length > 0 required
            units = 1;
        }
        if( bits.length < units )
        {
            // Grow by doubling
            int newUnits = Math.max( 2 * bits.length, units );
            long[] newBits = new long[newUnits];
            // Only units in use need copying, since the rest are already zero in the fresh arrays.
            System.arraycopy( bits, 0, newBits, 0, unitsInUse );
            bits = newBits;

            newBits = new long[newUnits];
            System.arraycopy( knownBits, 0, newBits, 0, unitsInUse );
            knownBits = newBits;
        }
    }

    /**
     * Creates a new bit set with capacity to hold 64 bits.
     */
    public WildBitSet()
    {
        this( 64 );
    }

    /**
     * Creates a new bit set with the capacity to hold nbits bits, rounded down
     * to whole longs.
     * The bit set will automatically grow as further bits are set.
     *
     * @param nbits The number of bits to hold.
     */
    public WildBitSet( int nbits )
    {
        // Determine number of longs in bits vector.
        int longs = unitIndex( nbits );
        // Rounds down, so 100 bits gives one long. Fewer than 64 gives an empty array, which set()
        // grows on first use.
        bits = new long[ longs ];
        knownBits = new long[ longs ];
    }
    
    /**
     * Clones and returns a copy of a bit set.
     * 
     * @param wbs a WildBitSet
     */
    private WildBitSet( WildBitSet wbs )
    {
        // Gives the copy the same capacity as the source, but only the source's units in use carry
        // data.
        this( wbs.bits.length << 6 );
        System.arraycopy( wbs.bits, 0, bits, 0, wbs.unitsInUse );
        System.arraycopy( wbs.knownBits, 0, knownBits, 0, wbs.unitsInUse );
        unitsInUse = wbs.unitsInUse;
    }

    /**
     * Sets the bit specified by the index to the boolean value specified.
     *
     * @param bitIndex The index of the bit to be set.
     * @param value Should we set a 1 or a 0?
     */
    public void set(final int bitIndex, final boolean value)
    {
        int index = unitIndex( bitIndex );
        long bit = bit( bitIndex );

        if ( bits.length < index+1 ) {
            // This call will put length up to what it needs for the bit set
            // using units of 64 bits so longer than required.
            ensureCapacity( index + 1 );
        }
        
        // The bit is known
        knownBits[index] |= bit;
        
        // The bit could be 1
        if (value) {
            bits[index] |= bit;
        } else {  // The bit could be 0
            bits[index] &= ~bit;
        }

        // Reset the units counter to control init/copy etc.
        if ( unitsInUse <= index )
        {
            // Units below the highest one written count as in use even if never set, and their
            // bits stay unknown.
            unitsInUse = index + 1;
        }
    }

    /**
     * Returns true if any of the bits in the bit set are unknown
     */
    boolean hasUnknownBits()
    {
        for ( int i = 0; i < unitsInUse; ++i )
        {
            // Any 0 in knownBits within the units in use marks an unknown bit. An empty set
            // reports none.
            if ( ( WORD_MASK & ~knownBits[i] ) != 0 )
            {
                return true;
            }
        }
        return false;
    }
        
    /**
     * Converts the bit set into a BigInteger whose bits are a match to those in this set.
     *
     * @return a BigInteger whose bits are set as in this set
     * @pre There should be no unknown bits (ie &quot;hasUnknownBits()&quot; should return
     * false)
     */
    public BigInteger toBigInteger()
    {
        // Note we must handle carefully the sign bit
        byte[] bytes = new byte[(unitsInUse << 3) + 1 ];
        // The leading zero byte keeps the result non-negative. For example, one unit of
        // 0x8000000000000000 gives 9 bytes and 2^63, not -2^63.
        bytes[0] = (byte) 0;
        int byteIndex = 1;
        for ( int i = unitsInUse - 1; i >= 0; --i )
        {
            // Process current long
            long l = bits[i];
            for ( int j = 0; j < 8; ++j )
            {
                // Emits the highest unit first and each long most significant byte first, matching
                // BigInteger's big-endian order. Unknown bits come out as 0.
                bytes[byteIndex++] = (byte) ( l >>> 56 );
                l <<= 8;
            }
        }
        return new BigInteger( bytes );
    }
        
    /**
     * Returns a string representation of the bit set, where 1 corresponds to a
     * one bit, 0 to a zero bit and - to a &quot;wild&quot;/don't care bit. Note
     * that the highest index bit will be at offset 0 i.e. you read the number
     * from left to right in decreasing order of significance
     *
     * @return a string representation of a bit set
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer( unitsInUse << 6 );
        // Fixed top-bit mask; shifting word and wordKnown left brings each lower bit under it. One
        // unit with only bit 1 set to 1 prints 62 dashes, then "1-". An empty set prints "".
        long l = 0x8000000000000000l; // Set top bit
        // Process from high to low
        for ( int i = unitsInUse - 1; i >= 0; --i )
        {
            long word = bits[i];
            long wordKnown = knownBits[i];
            for ( int j = 63; j >= 0; --j, word <<= 1, wordKnown <<= 1 )
            {
                if( ( wordKnown & l ) == 0l )
                {
                    buffer.append( '-' );
                }
                else if( (word & l ) != 0l )
                {
                    buffer.append( '1' );
                }
                else
                {
                    buffer.append( '0' );
                }
            }
        }

        return buffer.toString();              
    }

    /**
     * Returns a hash for the contents of the bits. It is not guaranteed to be
     * unique for different patterns/sizes but will be OK for Hashtable use.
     *
     * @return A hash of the bit pattern.
     */
    public int hashCode()
    {
        // This is rather arbitrary but should do fine
        long hashCode = 1234;
        int len = bits.length;
        while ( --len >= 0 )
        {
            // Units beyond unitsInUse are zero and add nothing, so capacity alone never changes
            // the hash.
            hashCode ^= ( bits[len] * ( len + 1 ) );
            hashCode ^= knownBits[len] * ( len + 1 );
        }
        // Folds the high 32 bits into the low 32.
        return (int) ( ( hashCode >> 32 ) ^ hashCode );
    }

    /**
     * Returns a new bit set equivalent to this one, in which the bits have been reflected
     * across every address bit the contents do not depend on, for later use as a LUT mask.
     *
     * @return A new equivalent bit set optimised for LUT mask usage
     */
    public WildBitSet getOptimisedBitSet()
    {
        BitSet zeroBits;   // address bits the contents depend on

        // Works on a copy so this set is left unchanged.
        WildBitSet newBitSet = new WildBitSet( this );
        zeroBits = newBitSet.getLutMaskDependencies();
        
        int nextZero = -1;
        int max = getMaxBit();
        while ( nextZero < max )
        {
            // Finds the next address bit the contents do not depend on, which can be reflected
            // across without a conflict.
            nextZero = zeroBits.nextClearBit( nextZero + 1 );
            // Reflect nextZero
            newBitSet.reflectBit( nextZero );
            // Recomputes after each reflection, because the newly known bits can create
            // dependencies on later address bits.
            zeroBits = newBitSet.getLutMaskDependencies();
        }
        return newBitSet;
    }
    
    /**
    * Reflects the bits across the specified address bit: a bit known on only one side
    * becomes known on both sides, with the 1 bits ORed into the other side.
    * 
    * @param bitIndex the address bit to reflect across
    */
    private void reflectBit( int bitIndex )
    {
        // Address bits 0 to 5 pick a bit inside a long; higher address bits pick a unit.
        if ( bitIndex < 6 )
        {
            // Do a simple reflection (OR with 2 values)
            int shift = 1 << bitIndex;
            // This part reflects within a long.
            for ( int i = 0; i < unitsInUse; ++i )
            {
                // Selects the lower bit of each pair where exactly one of the two is known. For
                // index 0 the pairs are bits 0/1, 2/3 and so on. The sign-filled top of the
                // arithmetic shift is dropped by the mask.
                long depend = ( knownBits[i] ^ ( knownBits[i] >> shift ) ) & dependMask[bitIndex];      // Dependent, to reflect, bits
                bits[i] |= ( depend & knownBits[i] & bits[i] ) << shift;                   // Reflect 1 bits in the original long
                // Reads knownBits before it is updated, so the 1s just copied upward are not
                // copied back down.
                bits[i] |= ( depend & ( knownBits[i] & bits[i] ) >>> shift );         // Reflect 1 bits in the copy long
                // Must come last, because marking the bits known earlier would let the two lines
                // above treat both sides as known.
                knownBits[i] |= depend|( depend << shift );                       // The new bits are known
            }
        }
        else
        {
            // Reflect between whole units
            int unitsBack = 1 << ( bitIndex - 6 );
            // Units j and j + unitsBack are paired inside each block of chainSize units. For
            // example, address bit 7 pairs unit 0 with 2 and unit 1 with 3.
            int chainSize = unitsBack << 1;                 // Units back and units offset
            // We'll need to ensure our longs array is the correct length for the reflection
            ensureCapacity( chainSize );
            
            // Only whole blocks are reflected, so a trailing partial block is left as it is.
            for ( int i = 0; i + chainSize <= unitsInUse; i += chainSize )
            {
                for ( int j = i; j < i + unitsBack && j + unitsBack < unitsInUse; ++j )
                {
                    // Find bits which are known in only one of the two units
                    long depend = knownBits[j] ^ knownBits[j+unitsBack];
                    // Reflect the data in both bits and our reflected bits are known
                    bits[j] |= bits[j+unitsBack] & depend;
                    // bits[j] now also holds the 1s copied from j+unitsBack, so this adds only
                    // what unit j already had.
                    bits[j+unitsBack] |= bits[j] & depend;
                    knownBits[j] |= depend;
                    knownBits[j+unitsBack] |= depend;
                    if ( unitsInUse < j+unitsBack+1 )
                    {
                        unitsInUse = j+unitsBack+1;
                    }
                }
            }
        }
    }

    private int getMaxBit()
    {
        // Number of address bits needed for the units in use plus 6 bits within a long
        int highUnitIndex = Integer.numberOfLeadingZeros( Math.max( unitsInUse - 1, 0 ) );
        // Equals ceil(log2 of units in use) + 6. For example, 3 units give 8 and 0 or 1 unit gives 6.
        return ( ( 32 - highUnitIndex ) + 6 );
    }
        
    /* Evaluates, for each address bit, whether the known contents depend on it, i.e. whether
     * two known bits differing only in that address bit have different values.
     * Returns a BitSet with a bit set for each address bit the contents depend on.
     */
    public BitSet getLutMaskDependencies()
    {          
        // See if we have anything first
        if ( unitsInUse == 0 )
        {
            return new BitSet();
        }
        // Number of address bits needed for the units in use plus 6 bits within a long
        int highUnitIndex = Integer.numberOfLeadingZeros( unitsInUse - 1 );
        int maxBit = ( 32 - highUnitIndex ) + 6;
        BitSet retSet = new BitSet( maxBit );
    
        // Address bits within a long
        for ( int bitIndex = 0; bitIndex < 6 && bitIndex < maxBit; ++bitIndex )
        {
            int working = 1 << bitIndex;
            boolean dependent = false;
            // Stops at the first unit that shows a dependency.
            for ( int units = 0; units < unitsInUse && !dependent; ++units )
            {
                // Both bits known, values differ, and the pair is selected by the mask
                dependent = ( ( ( knownBits[units] & knownBits[units] >>> working ) &
                    ( bits[units] ^ ( bits[units] >>> working ) ) &
                    dependMask[bitIndex] ) != 0 );
            }
            int lowBit = bitIndex;
            retSet.set( lowBit, dependent );
        }

        // Address bits selecting whole units
        for ( int bitIndex = 6; bitIndex < maxBit; ++bitIndex )
        {
            int unitSep = 1 << ( bitIndex - 6 );  // -6 because of long. units of 64 bits
            int unitSize = unitSep << 1;
            boolean dependent = false;

            // dependent is not reset between blocks, so one dependent block marks the bit. If
            // there are fewer units than one block, such as bit 7 with 3 units, the bit is left
            // clear.
            for ( int fromIndex = 0; fromIndex + unitSize <= unitsInUse; fromIndex+=unitSize )
            {
                // Find locations which are a mismatch where data is known
                for ( int runId = fromIndex; runId < fromIndex + unitSep && runId + unitSep < unitsInUse; ++runId )
                {
                    
                    // Mismatch,  simple does these correspond to known data
                    if ( ( ( bits[runId] ^ bits[runId+unitSep] ) & ( knownBits[runId] & knownBits[runId+unitSep] ) ) != 0 )
                    {
                        // We are dependent!
                        dependent = true; 
                        break;
                    }
                }
                retSet.set( bitIndex, dependent );
            }
        }
        return retSet;
    }

    /* Utility function used in mask generation to tell which address bits cannot be
     * reflected because known bits would conflict.
     * Returns a BitSet with a bit set for each such address bit.
     */
    public BitSet getUnreflectableBits()
    {
        // See if we have anything first
        if ( unitsInUse == 0 )
        {
            return new BitSet();
        }
        // Number of address bits needed for the units in use plus 6 bits within a long
        int highUnitIndex = Integer.numberOfLeadingZeros( unitsInUse - 1 );
        int maxBit = ( 32 - highUnitIndex ) + 6;
        BitSet retSet = new BitSet( maxBit );        
            
        // Check bits for pertinent interactions
        long bitMap = 0;
        long knownMap = 0;
        long modBits;           // Local temp value
        long modKnownBits;
        boolean unmappableUnits = false;
        // OR all the units together, stopping if known bits of two units conflict.
        for ( int units = 0; units < unitsInUse; ++units )
        {
            modBits = bits[units];
            modKnownBits = knownBits[units];
            // A position known in both this unit and an earlier one, with different values, means
            // the units cannot be ORed together.
            if ( ( ( modBits ^ bitMap ) & modKnownBits & knownMap ) != 0 )
            {
                unmappableUnits = true;
                break;
            }
            bitMap |= modBits;
            knownMap |= modKnownBits;
        }

        // If there was a problem, no bits work, else, examine the generalised case
        if ( unmappableUnits )
        {
            // All bits cause interactions
            for ( int bitIndex = 0; bitIndex < 6 && bitIndex < maxBit; ++bitIndex )
            {
                // Marks only the in-long address bits here; the unit-level bits are still checked
                // below.
                retSet.set( bitIndex );
            }
        }
        else
        {
            // Address bits within a long
            for ( int bitIndex = 0; bitIndex < 6 && bitIndex < maxBit; ++bitIndex )
            {
                int working = 1 << bitIndex;
                boolean unmappable = false;
                // depend if we have an interaction between 0 and 1 known bits
                for ( int offset = 0; offset <= working && !unmappable; offset+=working )
                {
                    // Offset 0 takes the known lower bits of every pair and offset working takes
                    // the known upper ones. A mix of 1s and 0s in either group makes the bit
                    // unmappable.
                    long clearSet = ( knownMap & ( dependMask[bitIndex] << offset ) );
                    if ( ( bitMap & clearSet ) != 0 && // Some bits are 1 anded to a known
                        ( ~bitMap & clearSet ) != 0)  // Some bits are zero anded to a known
                    {
                        unmappable = true;
                        break;
                    }
                }
                retSet.set( bitIndex, unmappable );
            }
        }
        // Address bits selecting whole units
        for ( int bitIndex = 6; bitIndex < maxBit; ++bitIndex )
        {
            int depSep = 1 << ( bitIndex - 6 );  // -6 because of long. units
            int depLen = depSep << 1;
            // If there are too few units for more than one block, the bit is left clear.
            if ( depLen < unitsInUse )
            {
                // Working copies of the units ORed together so far
                long[] bitsCache = new long[depLen];
                long[] knownBitsCache = new long[depLen];
                boolean unmappable = false;

                // Runs twice, starting at unit 0 and then at unit depSep.
                search:
                for ( int fromIndex = 0; fromIndex < depLen; fromIndex+=depSep )
                {
                    // Set up working arrays from the first units
                    for ( int work = 0; work < depLen; ++work )
                    {
                        bitsCache[work] = fromIndex+work < unitsInUse ? bits[fromIndex+work] : 0;
                        knownBitsCache[work] = fromIndex+work < unitsInUse ? knownBits[fromIndex+work] : 0;
                    }
                    
                    // Process through the data arrays, unit by unit ORing in all previous [bit][known]
                    for ( int runId = depLen; runId + fromIndex < unitsInUse; runId += depLen )
                    {
                        // Only the first depSep cache entries are compared and merged.
                        for ( int depId = 0; depId < depSep && depId + runId + fromIndex < unitsInUse; ++depId )
                        {
                            int unit = depId + runId + fromIndex;
                            // If these bits are knownBits and different, they conflict
                            if ( ( ( bits[unit] ^ bitsCache[depId] ) & knownBits[unit] & knownBitsCache[depId] ) != 0 )
                            {
                                unmappable = true;
                                break search;
                            }
                            // If no conflict OR the bits into the old set
                            bitsCache[depId] |= bits[unit];
                            knownBitsCache[depId] |= knownBits[unit];
                        }
                    }
                }
                retSet.set( bitIndex, unmappable );
            }            
        }
        return retSet;
    }
}
