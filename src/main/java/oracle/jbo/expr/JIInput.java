/*
 * Line-oriented tokenizer shared by the expression parsers. It holds the current line and a read
 * position, and splits the line into string literals, character literals, runs of letters, digits
 * and underscores, or single other characters. After each word it records the position on a small
 * stack, so callers can step back with rewindWord. Loading a line through readLine or setLine
 * clears that stack, so rewinds never cross into an earlier line. With continue-read on,
 * findNextWord pulls further lines from the LineNumberReader; otherwise it returns an empty word
 * at the end of the line.
 */
package oracle.jbo.expr;

import java.io.IOException;
import java.io.LineNumberReader;

/**
 * Base class to encapsulate an input stream.
 */
public class JIInput
{
  /**
   * Depth of the rewind stack; when it is full, the oldest position is dropped.
   */
  public static final int WORD_POS_STACK_DEPTH = 20;

  /**
   * findNextWord itself produces only UNKNOWN, STRING, CHAR and NONE; the other types are not
   * assigned in this class.
   */
  public static final int WORD_TYP_UNKNOWN = -1;           // unknown
  public static final int WORD_TYP_NONE = 0;
  public static final int WORD_TYP_IDENT = 1;
  public static final int WORD_TYP_INTEGER = 2;
  public static final int WORD_TYP_STRING = 3;
  public static final int WORD_TYP_BOOLEAN = 4;
  public static final int WORD_TYP_CHAR = 5;
  public static final int WORD_TYP_NULL = 20;

  /**
   * Literal delimiters, which subclasses change in initLexChars; findNextWord tests the string
   * delimiter before the character one.
   */
  protected char lexStringBegin = '"';
  protected char lexStringEnd = '"';
  protected char lexCharBegin = '\'';
  protected char lexCharEnd = '\'';

  /**
   * Positions after recently read words, newest at mWordPosStackIndx; an index of -1 means the
   * stack is empty.
   */
  private int mWordPosStack[];
  private int mWordPosStackIndx = -1;
  private LineNumberReader mInStream;
  private String mLn;
  private int mLnPos;
  private int mLnLen;
  private boolean mContinueRead;
  /**
   * Passed to every JIToken created here.
   */
  private boolean mIdentToUpper;
  
  public JIInput()
  {
    mWordPosStack = new int[WORD_POS_STACK_DEPTH];
    // Runs before subclass field initializers, so overrides see only JIInput state.
    initLexChars();
  }

  public JIInput(LineNumberReader pInStream)
  {
    this();
    setInStream(pInStream);
  }

  /**
   * Initialize the string character lexical delimiters.
   */
  protected void initLexChars()
  {
  }

  /*-*************************************************************
   * Public: Set whether get command can continue to next line
   */
  public void setContinueRead(boolean pContinueRead)
  {
    mContinueRead = pContinueRead;
  }

  public void setIdentToUpper(boolean pIdentToUpper)
  {
    mIdentToUpper = pIdentToUpper;
  }
  
  /*-*************************************************************
   * Public: Get the input stream
   */
  public LineNumberReader getInStream()
  {
    return mInStream;
  }

  /*-*************************************************************
   * Public: Set the input stream. Don't forget to call readLine()
   * to initialize first line.
   */
  public void setInStream(LineNumberReader pInStream)
  {
    mInStream = pInStream;
  }

  /**
   * Gets the current line
   */
  public String getLine()
  {
    return mLn;
  }

  /**
   * Sets the current line
   */
  public void setLine(String pLn)
  {
    mLn = pLn;
    mLnPos = 0;
    mLnLen = mLn.length();
    mWordPosStackIndx = -1;
  }

  /**
   * Gets the current position in the current line.
   */
  public int getPos()
  {
    return mLnPos;
  }

  /**
   * Sets the current position in the current line.
   */
  public void setPos(int pPos)
  {
    mLnPos = pPos;
  }

  /**
   * Retrieve the next line
   */
  public boolean readLine() throws IOException
  {
    mLn = mInStream.readLine();
    mLnPos = 0;
    if (mLn!=null)
    {
      mLnLen = mLn.length();
    }
    else
    {
      mLnLen = 0;
    }
    // A new line invalidates the saved positions, so the rewind stack is emptied.
    mWordPosStackIndx = -1;
    
    // Returns false at end of stream, leaving an empty line of length 0.
    return mLn != null;
  }

  /**
   * Get the rest of line from the current position.
   */
  public String getTheRestOfLine()
  {
    while (mLnPos < mLnLen)
    {
      char lChar = mLn.charAt(mLnPos);
      if (lChar == ' ' || lChar == '\t' || lChar == '\n' || lChar == '\r')
        mLnPos++;
      else
        break;
    }
    String lTheRestOfLine = mLn.substring(mLnPos, mLnLen);
    mLnPos = mLnLen;
    
    // Pushing lets rewindWord give back the whole remainder as one word.
    pushWord();
    
    return lTheRestOfLine;
  }

  /**
   * Get the rest of line from the current position (trimmed).
   */
  public String getTheRestOfLineTrim()
  {
    return getTheRestOfLine().trim();
  }

  /**
   * Records the current position as the end of the word just read. When the stack is full, the
   * entries shift down one, dropping the oldest, and the new position overwrites the top, so the
   * index stays at 19.
   */
  public void pushWord()
  {
    if (mWordPosStackIndx+1 >= WORD_POS_STACK_DEPTH)
    {
      for (int i=0; i < WORD_POS_STACK_DEPTH-1; i++)
      {
        mWordPosStack[i] = mWordPosStack[i+1];
      }
    }
    else
    {
      mWordPosStackIndx++;
    }
    mWordPosStack[mWordPosStackIndx] = mLnPos;
  }

  /**
   * Moves back to the end of the word before the last one, so the last word is read again. For
   * example, in 'a + b', after reading a and + the stack holds 1 and 3, and a rewind sets the
   * position to 1. With one entry there is no earlier end, so the position returns to the line
   * start; with none it throws.
   */
  public void rewindWord()
  {
    if (mWordPosStackIndx < 0)
    {
      throw new JIException("No word to rewind");
    }
    else if (mWordPosStackIndx == 0)
    {
      mLnPos = 0;
      mWordPosStackIndx = -1;
    }
    else
    {
      mLnPos = mWordPosStack[--mWordPosStackIndx];
    }
  }

  /**
   * Check if a character is alphabetical.
   */
  static public boolean isAlpha(int pChar)
  {
    // Tests ASCII letters only; other letters become single-character words.
    return pChar >= 'a' && pChar <= 'z' || pChar >= 'A' && pChar <= 'Z';
  }

  /**
   * Check if a character is numeric.
   */
  static public boolean isNumber(int pChar)
  {
    return pChar >= '0' && pChar <= '9';
  }

  /**
   * Get the next word.
   * @param pRawWord if true return every character. Otherwise tokenize numeric and
   * variable names.
   */
  public JIToken findNextWord(boolean pRawWord, boolean pAddStack)
  {
    // pAddStack decides whether the word's end is pushed for rewindWord; getCastingClass reads
    // without it and restores positions with setPos.
    for(;;)
    {
      // At the end of a line with continue-read on, the next line is loaded; the end of the stream
      // yields an empty word.
      if (mContinueRead && mLnPos >= mLnLen)
      {
        try
        {
          if (!readLine())
          {
            if (pAddStack) pushWord();
            return new JIToken("", WORD_TYP_NONE, mIdentToUpper);
          }
        }
        catch (IOException e)
        {
          throw new JIException("readline error", e);
        }
      }
      while (mLnPos < mLnLen)
      {
        char lChar = mLn.charAt(mLnPos);
        if (lChar == ' ' || lChar == '\t' || lChar == '\n' || lChar == '\r')
          mLnPos++;
        else
          break;
      }
      
      int lBegChar = mLnPos;
      // Inside a literal, a backslash makes the next character literal, so a backslash followed by
      // n yields the letter n. If the line ends before the closing delimiter, the text read so far
      // is returned.
      if (mLnPos < mLnLen && mLn.charAt(mLnPos) == lexStringBegin)
      {
        String lStr = "";
        
        mLnPos++;
        while (mLnPos < mLnLen)
        {
          char lChar = mLn.charAt(mLnPos);
          if (lChar == lexStringEnd)
          {
            mLnPos++;
            break;
          }
          else if (lChar == '\\')
          {
            mLnPos++;
            if (mLnPos >= mLnLen) throw new JIException("Improper string literal");
            lChar = mLn.charAt(mLnPos);
          }                    
          lStr += lChar;
          mLnPos++;
        }
        if (pAddStack) pushWord();
        return new JIToken(lStr, WORD_TYP_STRING, mIdentToUpper);
      }
      
      else if (mLnPos < mLnLen && mLn.charAt(mLnPos) == lexCharBegin)
      {
        String lStr = "";
        
        mLnPos++;
        while (mLnPos < mLnLen)
        {
          char lChar = mLn.charAt(mLnPos);
          if (lChar == lexCharEnd)
          {
            mLnPos++;
            break;
          }
          else if (lChar == '\\')
          {
            mLnPos++;
            if (mLnPos >= mLnLen) throw new JIException("Improper character literal");
            lChar = mLn.charAt(mLnPos);
          }                    
          lStr += lChar;
          mLnPos++;
        }
        // After escapes exactly one character must remain: 'a' passes, while 'ab' and '' throw.
        if (lStr.length() != 1)
        {
          throw new JIException("Improper character literal");
        }
        if (pAddStack) pushWord();
        return new JIToken(lStr, WORD_TYP_CHAR, mIdentToUpper);
      }
      
      else if (pRawWord)
      {
        // Raw mode takes everything up to the next whitespace, symbols included, so a&&b is one
        // word.
        while (mLnPos < mLnLen)
        {
          char lChar = mLn.charAt(mLnPos);
          if (lChar == ' ' || lChar == '\t' || lChar == '\n' || lChar == '\r')
            break;
          mLnPos++;
        }
      }
      else
      {
        if (mLnPos < mLnLen)
        {
          char lChar = mLn.charAt(mLnPos);
          mLnPos++;
          // Letters, digits and underscore form one run, so 12ab and x_1 are single words. Any
          // other character is a word by itself, which is why >= reaches the parser as '>' then
          // '='.
          if (isNumber(lChar) || isAlpha(lChar) || lChar=='_')
          {
            while (mLnPos < mLnLen)
            {
              lChar = mLn.charAt(mLnPos);
              if (isNumber(lChar) || isAlpha(lChar) || lChar=='_')
              {
                mLnPos++;
              }
              else
              {
                break;
              }
            }
          }
        }
      }
      // A non-empty word is returned as WORD_TYP_UNKNOWN, leaving its classification to JIToken.
      if (lBegChar < mLnLen && (mLnPos-lBegChar) > 0)
      {
        if (pAddStack) pushWord();
        return new JIToken(mLn.substring(lBegChar, mLnPos), WORD_TYP_UNKNOWN, mIdentToUpper);
      }
      // Nothing is left on this line; without continue-read the loop ends here.
      mLnPos = mLnLen;
      
      if (!mContinueRead)
      {
        break;
      }
      
    }
    // The empty end word is pushed too, so a caller that reads it as look-ahead can rewind it like
    // any other word.
    if (pAddStack) pushWord();
    return new JIToken("", WORD_TYP_NONE, mIdentToUpper);
  }

  /**
   * Get the next word.
   * @param pRawWord if true return every character. Otherwise tokenize numeric and
   * variable names.
   */
  public JIToken findNextWord(boolean pRawWord)
  {
    return findNextWord(pRawWord, true);
  }
}
