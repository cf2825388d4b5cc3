package fsa;

import java.awt.Color;

// The process of assigning colors is based on the MODE_* setting given to setMode.

public class Colors
{
	// Portions of the pumping lemma.
        public static final int U_PORTION         = 0;	// unsplittable portion
        public static final int X_PORTION         = 1;	// splittable portion
        public static final int Y_PORTION         = 2;	// portion that is pumped
        public static final int Z_PORTION         = 3;	// unsplittable portion after pumping
        public static final int W_PORTION         = 4;	// the end of pumpable string
        public static final int V_PORTION         = 5;	// running
        public static final int UNKNOWN_PORTION   = 6;	// other color (scaryish)
        public static final int UNTOUCHED_PORTION = 7;	// a non-initialized portion
	
	// Types of loop states.
	public static final int NOT_LOOP          = 0;	// non filler state
	public static final int START_LOOP        = 1;	// filler state
	public static final int END_LOOP          = 2;	// filler state
	public static final int IN_LOOP           = 3;	// filler state
	public static final int START_END_LOOP    = 4;	// filler state (needs special case)
	public static final int UNTOUCHED_LOOP    = 5;	// a starting point
	
// Pumping lemma info
	public static final int MODE_COMPARE      = 0;	// used for compare mode
	public static final int MODE_PUMPING      = 1;	// used for normal pumping lemma mode
	public static final int MODE_REPEAT       = 2;	// used for clumping fsas
	public static final int MODE_LOOP         = 3;

	/**
	 * This is static, so setMode changes colours and widths for every caller at once.
	 */
	static int _mode = MODE_COMPARE; // mode applies to whole programs lifetime
	
	/**
	 * Letters that getClassificationInt does not know become UNKNOWN_PORTION and fall to the
	 * default, black.
	 */
	public static Color getClassificationColor(char portion, int count, int loop)
	{
		return getClassificationColor(getClassificationInt(portion), count, loop);
	}

	public static Color getClassificationColor(int portion, int count, int loop)
	{
		// Compare mode ignores every argument and always gives black.
		if (_mode == MODE_COMPARE)
			return new Color(0,0,0);
		else if (_mode == MODE_REPEAT)
		{
			// count 1 gives blue, any count above 1 gives red, and zero or negative gives black.
			if (count <= 0)
				return new Color(0,0,0);
			else if (count == 1)
				// Successful repetition.
				return new Color(0,0,255);
			else
				// Unsuccessful repetition.
				return new Color(255,0,0);
		}
		else if (_mode == MODE_LOOP)
		{
			// Loop mode looks only at loop; IN_LOOP and START_END_LOOP share green.
			switch (loop)
			{
			case NOT_LOOP                  :
				return new Color(0,0,0);
			case START_LOOP                :
				return new Color(255,127,0);
			case END_LOOP                  :
				return new Color(0,0,255);
			case IN_LOOP                   :
				return new Color(0,255,0);
			case START_END_LOOP            :
				return new Color(0,255,0);
			default                        :
			    return new Color(0,0,0);
			}			
		}		
		else // Pumping mode.
		{
			// Any mode value other than the three above lands here, not only MODE_PUMPING.
			switch (portion)
			{
			case U_PORTION                 :
				return new Color(255,127,0);
			case X_PORTION                 :
				return new Color(0,0,255);
			case Y_PORTION                 :
				return new Color(255,64,64);
			case Z_PORTION                 :
				return new Color(0,160,0);
			case W_PORTION                 :
				return new Color(255,0,255);
			case V_PORTION                 :
				return new Color(0,127,255);
			case UNTOUCHED_PORTION         :
				return new Color(0,0,0);
			default                        :
			    return new Color(0,0,0);
			}
		}
	}

	/**
	 * The branches follow getClassificationColor, so each colour's width comes from the same case.
	 * Y is the widest at 3.
	 */
	public static int getClassificationWidth(int portion, int count, int loop)
	{
		if (_mode == MODE_COMPARE)
			return 1;
		else if (_mode == MODE_REPEAT)
		{
			if (count <= 0)
				return 1;
			else if (count == 1)
				// Successful repetition.
				return 2;
			else
				// Unsuccessful repetition.
				return 3;
		}
		else if (_mode == MODE_LOOP)
		{
			return 2;
		}
		
		switch (portion)
		{
			case U_PORTION                 :
				return 2;
			case X_PORTION                 :
				return 2;
			case Y_PORTION                 :
				return 3;
			case Z_PORTION                 :
				return 2;
			case W_PORTION                 :
				return 2;
			case V_PORTION                 :
				return 2;
			case UNTOUCHED_PORTION         :
				return 1;
			default                        :
				return 1;
		}
	}

	public static int getClassificationInt(char classification)
	{
		switch (classification)
		{
			case 'v'                       :
				return V_PORTION;
			case 'u'                       :
				return U_PORTION;
			case 'x'                       :
				return X_PORTION;
			case 'z'                       :
				return Z_PORTION;
			case 'w'                       :
				return W_PORTION;
			// Only Y is accepted in upper case; every other letter must be lower case.
			case 'Y'                       :
			case 'y'                       :
				return Y_PORTION;
			default                        :
				return UNKNOWN_PORTION;
		}
	}

	public static boolean canOverwrite(int newPortion, int oldPortion)
	{
		// Prevent overwrite of special nodes.
		
		if (newPortion == UNTOUCHED_PORTION)
			return true;
		
		// A Y portion is kept unless the new portion is UNTOUCHED_PORTION. Example:
		// canOverwrite(X_PORTION, Y_PORTION) is false.
		if (oldPortion == Y_PORTION)
			return false;
		else
			return true;
	}

	// Can overwrite if the new loop is untouched, start-end or end,
	// or if the old loop is untouched or not a loop.
	public static boolean canOverwriteLoop(int newLoop, int oldLoop)
	{
		// Example: canOverwriteLoop(START_LOOP, IN_LOOP) is false, while
		// canOverwriteLoop(START_LOOP, NOT_LOOP) is true.
		if (newLoop == UNTOUCHED_LOOP || newLoop == START_END_LOOP || newLoop == END_LOOP)
			return true;
		else if (oldLoop == UNTOUCHED_LOOP || oldLoop == NOT_LOOP)
			return true;
		else
			return false;
	}

	public static void setMode(int mode)
	{
		_mode = mode;
	}

	static int getMode()
	{
		return _mode;
	}
}
