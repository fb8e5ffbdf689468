import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Converts a Notung or Ranger reconciliation output file into a fixed text layout: duration, a
 * placeholder EVENTS line, then one node-to-host line per mapping.
 */
public class NotungRangerDTLParserMain {

    public static void main(String[] args) {
	String inputFilename = args[0];
	String outputFilename = args[1];

	boolean notung = false;
	boolean ranger = false;
	// Without a third argument, or with any other value, neither mode is set and only the header
	// and duration are written.
	if(args.length>2) {
	    if(args[2].equalsIgnoreCase("notung")) notung = true;
	    if(args[2].equalsIgnoreCase("ranger")) ranger = true;
	}
	
	try {
	    String input = FileUtils.readFileToString(new File(inputFilename));
	    OutputStreamWriter ow = new OutputStreamWriter(FileUtils.openOutputStream(new File(outputFilename)));

	    ow.write("Duration in milliseconds:\n");
	    String[] split = input.split("\n");
	    // Assumes the duration is the final line; a trailing newline is dropped by split, so it
	    // still reads the last non-empty line.
	    String duration = split[split.length-1]; // get last line of file
	    ow.write(duration + "\n");

	    ow.write("EVENTS\n");
	    ow.write("? ? ? ?\n");

	    ow.write("RECONSTRUCTION\n");

	    if(notung) {
		// internal node label followed by its NHX species annotation
		Pattern pattern = Pattern.compile("\\)(P[0-9]+)(:[0-9\\.]+)?\\[&&NHX:S=(H[0-9]+)");
		Matcher matcher = pattern.matcher(input);
		
		while (matcher.find()) {
		    ow.write(matcher.group(1) + "\t" + matcher.group(3) + "\n");
		}
	    }

	    if(ranger) {    
		// node index and the host it is mapped to
		Pattern pattern = Pattern.compile("m([0-9]+) = [^\\n]+Mapping --> (H[0-9]+)");
		Matcher matcher = pattern.matcher(input);
		
		while (matcher.find()) {
		    // indices in the input start at 1
		    int hostNumber = Integer.parseInt(matcher.group(1))-1;
		    ow.write("P" + hostNumber + "\t" + matcher.group(2) + "\n");
		}
	    }

	    ow.flush();
	    ow.close();

	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

}
