/*
 * Command-line tool that checks a semicolon-separated list of directories and files, such as a
 * PATH or CLASSPATH value. All state is static and set in a fixed order. ParseArgs chooses the
 * action and reads the list from an argument or a file. ProcessString then splits the list and
 * marks entries that are missing on disk or repeated, clearing s_pathIsOk for either. DumpPath,
 * CheckPath or RemovePath then reports from those arrays. The process exits with 0 on success and
 * 1 on usage errors or a failed check.
 */
package oracle.jbo.server.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ShowPath
{

	public ShowPath()
	{
	}

	public static void main(String argv[])
	{
		boolean ok = true;
		ParseArgs(argv);
		// -show always exits 0 even when problems are listed, while -check exits 1 if any entry is
		// missing or duplicated.
		if(s_Action == ShowPathAction.USAGE)
		{
			Usage();
			ok = false;
		}
		else
		if(ProcessString())
		{
			if(s_Action == ShowPathAction.SHOW)
			{
				DumpPath();
			}
			else
			if(s_Action == ShowPathAction.CHECK)
			{
				ok = CheckPath();
			}
			else
			if(s_Action == ShowPathAction.REMOVE && !RemovePath())
			{
				Usage();
				ok = false;
			}
		}
		else
		{
			Usage();
			ok = false;
		}
		if(ok)
		{
			System.exit(0);
		}
		else
		{
			System.exit(1);
		}
	}

	/**
	 * Accepts one to four arguments: switch, list or -f, file or path-to-remove, and an
	 * environment variable name. Zero or more than four arguments fall back to USAGE.
	 */
	private static void ParseArgs(String argv[])
	{
		switch(argv.length)
		{
		case 0:
			s_Action = ShowPathAction.USAGE;
			break;

		case 1:
		case 2:
		case 3:
		case 4:
			// These are independent tests, not an else-chain; a first argument that matches none
			// of them leaves s_Action null, which is caught below.
			if(argv[0].equalsIgnoreCase("-show"))
			{
				s_Action = ShowPathAction.SHOW;
			}
			if(argv[0].equalsIgnoreCase("-check"))
			{
				s_Action = ShowPathAction.CHECK;
			}
			if(argv[0].equalsIgnoreCase("-remove"))
			{
				s_Action = ShowPathAction.REMOVE;
				if(argv.length >= 3)
				{
					s_removePath = argv[2];
				}
				// With a fourth argument, RemovePath prints its result as "SET name=..." so the
				// output can be used as a shell command.
				if(argv.length >= 4)
				{
					s_envVar = argv[3];
				}
			}
			if(argv.length >= 2)
			{
				// "-f" takes the list from the file named by the third argument; any other second
				// argument is the list itself.
				if(argv[1].equalsIgnoreCase("-f"))
				{
					s_pathString = loadFromFile(argv[2]);
				} else
				{
					s_pathString = argv[1];
				}
			}
			if(s_Action == null)
			{
				System.out.println((new StringBuffer("Error: unknown switch '")).append(argv[0]).append("'").toString());
				s_Action = ShowPathAction.USAGE;
			}
			break;

		default:
			System.out.println("Too many arguments - did you forget to quote the args?");
			s_Action = ShowPathAction.USAGE;
			break;
		}
	}

	/**
	 * A clean path is printed one raw entry per line. Otherwise each entry is marked, for example
	 * "*-> C:\x" for one that is missing and also duplicated, or "   C:\y" for a valid one, all
	 * framed by horizontal lines.
	 */
	public static void DumpPath()
	{
		if(s_pathIsOk)
		{
			for(int pec = 0; pec < s_pathElements.length; pec++)
			{
				System.out.println(s_pathElements[pec]);
			}

			return;
		}
		HLine();
		String bexists = " ";
		String bdup = "  ";
		for(int pec = 0; pec < s_pathElements.length; pec++)
		{
			if(!s_isOnFilesystem[pec])
			{
				bexists = "*";
			}
			if(s_isDuplicate[pec])
			{
				bdup = "->";
			}
			System.out.println((new StringBuffer(String.valueOf(bexists))).append(bdup).append(" ").append(s_pathElements[pec]).toString());
			// The markers are reset after every entry so one flagged entry does not mark the ones
			// that follow.
			bexists = " ";
			bdup = "  ";
		}

		HLine();
	}

	public static boolean CheckPath()
	{
		if(s_pathIsOk)
		{
			System.out.println("No problems found with path");
		} else
		{
			System.out.println("Warning: the path had errors - use ShowPath -show for details.");
		}
		return s_pathIsOk;
	}

	/**
	 * Keeps entries that do not contain s_removePath as a case-sensitive substring and joins them
	 * with ";". For example, "c:\lib;c:\bin" with "lib" prints "c:\bin". Returns false only for a
	 * blank remove string.
	 */
	public static boolean RemovePath()
	{
		if(s_removePath == null || s_removePath.trim().length() == 0)
		{
			System.out.println("Error: invalid remove path string: cannot be empty");
			return false;
		}
		String remainder = "";
		for(int pec = 0; pec < s_pathElements.length; pec++)
		{
			if(s_pathElements[pec].indexOf(s_removePath) < 0)
			{
				if(remainder.length() > 0)
				{
					remainder = (new StringBuffer(String.valueOf(remainder))).append(";").toString();
				}
				remainder = (new StringBuffer(String.valueOf(remainder))).append(s_pathElements[pec]).toString();
			}
		}

		if(s_envVar != null)
		{
			System.out.print((new StringBuffer("SET ")).append(s_envVar).append("=").toString());
		}
		System.out.println(remainder);
		return true;
	}

	/**
	 * Returns false only for a missing or blank list. StringTokenizer skips empty tokens, so
	 * "a;;b" yields two entries and a trailing ";" adds none.
	 */
	private static boolean ProcessString()
	{
		if(s_pathString == null || s_pathString.trim().length() == 0)
		{
			System.out.println("Error: invalid path string: cannot be empty");
			return false;
		}
		StringTokenizer toks = new StringTokenizer(s_pathString, ";");
		int pec = toks.countTokens();
		s_pathElements = new String[pec];
		s_isOnFilesystem = new boolean[pec];
		s_isDuplicate = new boolean[pec];
		Hashtable dups = new Hashtable();
		for(int ec = 0; ec < pec; ec++)
		{
			s_pathElements[ec] = toks.nextToken();
			Integer pe = null;
			// Compares each entry with every earlier one, ignoring case, and marks both the new
			// entry and its first earlier match. For "a;B;b", entries 1 and 2 are both flagged.
			for(int tc = 0; tc < ec; tc++)
			{
				if(s_pathElements[tc].equalsIgnoreCase(s_pathElements[ec]))
				{
					pe = new Integer(tc);
					break;
				}
			}

			if(pe != null)
			{
				s_isDuplicate[ec] = true;
				s_isDuplicate[pe.intValue()] = true;
				s_pathIsOk = false;
			} else
			{
				s_isDuplicate[ec] = false;
			}
			// Relative entries are checked against the current working directory.
			File file = new File(s_pathElements[ec]);
			s_isOnFilesystem[ec] = file.exists();
			if(!s_isOnFilesystem[ec])
			{
				s_pathIsOk = false;
			}
		}

		return true;
	}

	/**
	 * Each line read is followed by ";", so lines "x" and "y" give "x;y;", and ProcessString reads
	 * that as two entries. On an IO error the text read so far is returned, which may be empty and
	 * is then rejected as an empty path.
	 */
	private static String loadFromFile(String fname)
	{
		StringBuffer sb = new StringBuffer(100);
		try
		{
			BufferedReader lis = new BufferedReader(new FileReader(fname));
			for(; lis.ready(); sb.append(";"))
			{
				sb.append(lis.readLine());
			}

			lis.close();
		}
		catch(IOException ioe)
		{
			System.out.println((new StringBuffer("IO Exception caught: File=")).append(fname).toString());
		}
		return sb.toString();
	}

	public static void Usage()
	{
		HLine();
		System.out.println("Usage:  ShowPath [-show|-check|-remove] {dirlist|-f listfile} [path-to-remove]");
		System.out.println("");
		System.out.println("        Lists a semicolon separated list of directories and files");
		System.out.println("        and checks that they are all valid, with no duplicates.");
		System.out.println("        The -show form lists them all out, the -check form just");
		System.out.println("        does the check and returns a bad exit code on failure.");
		System.out.println("");
		System.out.println("Options:");
		System.out.println("        -show       - list all the entries one per line");
		System.out.println("        -check      - just check for duplicates and validity");
		System.out.println("        -remove     - removes paths that match the path-to-remove");
		System.out.println("        -f listfile - listfile contains the pathlike entries");
		System.out.println("        path-to-remove - required only for the -remove option");
		System.out.println("");
		System.out.println("        Nonexistent entries are marked with a \"*\"");
		System.out.println("        Duplicate entries are marked with a \"->\"");
		System.out.println("Note: ");
		System.out.println("        You should quote the argument if it has embedded spaces.");
		System.out.println("Eg:");
		System.out.println("        Showpath -show \"%PATH%\"   - lists the PATH environment variable");
		System.out.println("        Showpath -check %CLASSPATH% - check the sanity of your CLASSPATH");
		System.out.println("        Showpath -show -f %TEMP%\\path.lis - list contents of path.lis");
		HLine();
	}

	private static void HLine()
	{
		System.out.println("-------------------------------------------------------------------------------");
	}

	private static final boolean DEBUG_MODE = false;
	private static String s_pathString;
	private static String s_removePath;
	private static String s_envVar;
	private static String s_pathElements[];
	private static boolean s_isOnFilesystem[];
	private static boolean s_isDuplicate[];
	/**
	 * Starts true and is only ever cleared, by ProcessString, when a missing or duplicate entry is
	 * found.
	 */
	private static boolean s_pathIsOk = true;
	private static ShowPathAction s_Action;
	private static final String DUPLICATE_BAD_PREFIX = "->";
	private static final String DUPLICATE_GOOD_PREFIX = "  ";
	private static final String NOTEXISTS_BAD_PREFIX = "*";
	private static final String NOTEXISTS_GOOD_PREFIX = " ";
	private static final String PATH_ELEMENT_SEPARATOR = ";";
}
