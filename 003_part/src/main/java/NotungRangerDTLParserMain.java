/*
 * Turns a text file into a fixed report: the input's last line as the duration, a placeholder
 * events line, then parasite/host pairs pulled out by regex. The optional third argument, "notung"
 * or "ranger", picks which pattern is applied.
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class NotungRangerDTLParserMain {

	public static void main(String[] args) {
		
		String inputFilename = args[0];
		String outputFilename = args[1];
		
		boolean notung=false, ranger=false;
		// With no third argument, or any other value, no pairs are written after RECONSTRUCTION.
		if (args.length>2)
			{
			if (args[2].equalsIgnoreCase("notung"))
				notung=true;
			if (args[2].equalsIgnoreCase("ranger"))
				ranger=true;
			}
			
		
		try {
			// Read input file into string
			String input = FileUtils.readFileToString(new File(inputFilename));
			// Write results to output file
			OutputStreamWriter writer = new OutputStreamWriter(FileUtils.openOutputStream(new File(outputFilename)));
			
			// write duration, taken from the last line of the input
			writer.write("Duration in milliseconds:\n");
			String[] split = input.split("\n");
			// split drops trailing empty strings, so a trailing newline still yields the last text
			// line.
			String duration = split[split.length-1];
			writer.write(duration+"\n");
			
			// write dummy events
			writer.write("EVENTS\n");
			writer.write("? ? ? ?\n");
			
			// write reconciliation
			writer.write("RECONSTRUCTION\n");
			
			
			if (notung)
				{
				// Group 1 is the parasite label after ')', group 3 the host in the NHX S= tag.
				Pattern pat = Pattern.compile("\\)(P[0-9]+)(:[0-9\\.]+)?\\[&&NHX:S=(H[0-9]+)");
				Matcher mat = pat.matcher(input);
				
				// Match all re-occurring patterns
				while(mat.find())
					writer.write(mat.group(1)+"\t"+mat.group(3)+"\n");
				}
			
			if (ranger)
				{
				Pattern pat = Pattern.compile("m([0-9]+) = [^\\n]+Mapping --> (H[0-9]+)");
				Matcher mat = pat.matcher(input);
				
				// Match all re-occurring patterns
				while(mat.find())
					{   
					// Shifts numbering down by one, so m5 becomes P4.
					int parasiteNumber = Integer.parseInt(mat.group(1))-1;
					writer.write("P"+parasiteNumber+"\t"+mat.group(2)+"\n");
					}
				}
				
			writer.flush();
			writer.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
	}
}
