/*
 * Turns the text of a NEXUS file into a list of blocks: deserialize splits the text into
 * position-tagged tokens with one regular expression, requires the first token to be #nexus, and
 * hands the tokens to deserializeBlocks. That method walks them once, grouping each BEGIN … END;
 * span into a NexusBlock whose commands are a name token followed by everything up to the next
 * semicolon. Tokens outside a block other than BEGIN are skipped.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.parser;

import de.dorrivik.leipzig.informatik.pacosy.nexus.Token;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NexusStructureParser {
	
	public List<NexusBlock> deserialize(String data) throws NexusFormatException {
		
		List<Token> tokens = new ArrayList<Token>();
		// Each of these characters becomes a token of its own, while the wider delimiter set below
		// only ends word tokens, so brackets and quotes can open the quoted and bracketed
		// alternatives instead.
		String[] singlePunctuationCharacter = {"\\(", "\\)", "\\{", "\\}", "/", "\\\\", ",", ";", ":", "=", "\\*", "\\+", "<", ">"};
		String[] wordDelimiters = {"\\(", "\\)", "\\[", "\\]", "\\{", "\\}", "/", "\\\\", ",", ";", ":", "=", "\\*", "'", "\"", "\\+", "<", ">"};
		
		String regex = "";
		for(String s : singlePunctuationCharacter) {
			regex = regex + s + "|";
		}
		// quotated tokens and bracketed arrays
		regex = regex + "\\\".*?\\\"|\\'.*?\\'|\\[.*?\\]";
		// other tokens
		regex = regex + "|[^\\s";
		for(String s : wordDelimiters) {
			regex = regex + "|" + s;
		}
		// Inside this character class the joining pipes are literal, so a pipe also ends a word
		// token.
		regex = regex + "]+";
		
		// DOTALL lets quoted strings and bracketed arrays span line breaks.
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
		// The lines are used only to turn a match offset into a line and column.
		String[] lines = data.split("\n");
		Matcher matcher = pattern.matcher(data);
		while(matcher.find()) {
			int pos = matcher.start();
			int line = this.getLine(pos, lines);
			int column = this.getColumn(pos, lines);
			Token token = new Token(matcher.group(), line, column);
			tokens.add(token);
		}
		
		// The check is case-insensitive, and empty input or input with no tokens fails here.
		if(tokens.size() != 0 && tokens.get(0).getValue().equalsIgnoreCase("#nexus")) {
			try {
				return deserializeBlocks(tokens);
			} catch(NoSuchElementException e) {
				throw new NexusFormatException("Unexpected end of file", e);
			}
		}
		else {
			throw new NexusFormatException("#NEXUS statement missing");
		}
	}
	
	/**
	 * Returns a 1-based line by summing line lengths plus one for each newline; for lines
	 * "ab","cd" and pos 3, the counter reaches 3 and then 6 without exceeding pos, so the loop
	 * ends and returns 2.
	 */
	private int getLine(int pos, String[] lines) {

		int counter = 0;
		for(int line = 0; line < lines.length; line++) {
			if(counter > pos) {
				return line;
			}
			counter += lines[line].length() + 1;
		}
		return lines.length;
		
	}
	
	/**
	 * Column is pos minus the start offset of the last line starting at or before pos, plus one;
	 * with lines "ab","cd" and pos 3 that is 3 - 3 + 1 = 1.
	 */
	private int getColumn(int pos, String[] lines) {
		
		int counter = 0;
		int column = 0;
		for(int line = 0; line < lines.length; line++) {
			if(counter > pos) {
				return column + 1;
			}
			column = pos - counter;
			counter += lines[line].length() + 1;
		}
		// position lies on the last line
		return column + 1;
		
	}
	
	/**
	 * the nexus file structure is parsed to blocks
	 * @param tokens all tokens of the nexus file
	 * @return list of all blocks
	 */
	private List<NexusBlock> deserializeBlocks(List<Token> tokens) throws NexusFormatException {
		List<NexusBlock> blocks = new ArrayList<NexusBlock>();
		List<Token> blockTokens = new ArrayList<Token>();
		NexusBlock block = new NexusBlock();
		boolean processingBlock = false;
		
		for(Iterator<Token> iterator = tokens.iterator(); iterator.hasNext(); ) {
			Token token = iterator.next();
			if(!processingBlock) {
				if(token.getValue().equalsIgnoreCase("BEGIN")) {
					blockTokens = new ArrayList<Token>();
					block = new NexusBlock();
					processingBlock = true;
					// A file that ends right after BEGIN, END or inside a command makes next()
					// throw NoSuchElementException, which deserialize reports as NexusFormatException.
					token = iterator.next();
					if(token.getValue().matches("[a-zA-Z]+")) {
						block.setBlockType(token.getValue());
					}
					else {
						throw new NexusFormatException("Block identifier expected at " + token.getPosition());
					}
					// if block is NOT untitled
					token = iterator.next();
					// A token other than a semicolon here is taken as the block name, and a
					// semicolon must then follow.
					if(!token.getValue().equals(";")) {
						block.setBlockName(token.getValue());
						token = iterator.next();
					}
					if(!token.getValue().equals(";")) {
						throw new NexusFormatException("Semicolon expected at " + token.getPosition());
					}
				}
			}
			else { // processingBlock
				if(token.isComment()) {
					continue;
				}
				if(token.getValue().equalsIgnoreCase("END") || token.getValue().equalsIgnoreCase("ENDBLOCK")) {
					token = iterator.next();
					if(token.getValue().equals(";")) {
						block.setTokens(blockTokens);
						blocks.add(block);
						processingBlock = false;
					}
					else {
						throw new NexusFormatException("Semicolon expected at " + token.getPosition());
					}
				}
				else {
					// For DIMENSIONS NTAX=4; blockTokens receives DIMENSIONS, NTAX, =, 4 and ;,
					// but commandTokens receives only NTAX, = and 4.
					if(token.getValue().matches("[a-zA-Z]+")) {
						blockTokens.add(token);
						// begin of a command
						NexusCommand command = new NexusCommand();
						command.setCommandName(token.getValue());
						List<Token> commandTokens = new ArrayList<Token>();
						token = iterator.next();
						blockTokens.add(token);
						while(!token.getValue().equals(";")) {
							commandTokens.add(token);
							token = iterator.next();
							blockTokens.add(token);
						}
						// end of a command
						command.setTokens(commandTokens);
						block.addCommand(command);
					}
					else {
						throw new NexusFormatException("Command identifier expected at " + token.getPosition());
					}
				}
			}
		}
		// A block still open after the last token means its END; was never seen.
		if(processingBlock) {
			throw new NexusFormatException("END statement missing for block " + block.getBlockType());
		}
		return blocks;
	}
}
