/*
 * Collects command-line options and section headings in the order they are added, then renders
 * them as one help string. Each add builds an Argument and raises largest_prefix to that option's
 * prefix length. getHelp walks the shared vector and calls each entry's getHelp, which pads its
 * prefix to largest_prefix plus one at that moment, so every add should come before getHelp.
 * Descriptions wrap to 71 columns below an 8-space indent.
 */
import java.util.Vector;

class Arguments {
  Vector args = new Vector();
  /**
   * Longest prefix seen so far. Prefixes are padded to this value when help is rendered, not when
   * they are added.
   */
  int largest_prefix = 0;
  final static int TERMINAL_WIDTH = 79;
  final static int DESCRIPTION_INDENT = 8;
  
  public void add(String name, String parameter, String description, String[] parameter_descriptions) {
    Argument arg = new Argument(name, parameter, description, parameter_descriptions);
    args.add(arg);
    if (arg.getPrefixSize() > largest_prefix) {
      largest_prefix = arg.getPrefixSize();
    }
  }
  
  public void add(String name, String description) {
    add(name, null, description, null);
  }
  
  public void add(String name, String parameter, String description) {
    add(name, parameter, description, null);
  }
  
  public void addSection(String name) {
    args.add(new SectionName(name));
  }
  
  public String getHelp() {
    // Section headings bring their own blank lines, and each argument's help ends in a newline, so
    // nothing is inserted between entries.
    String help = "Options provided by Notung:\n";
    for (int i = 0; i < args.size(); i++) {
      if (args.get(i) instanceof Argument) {
        Argument arg = (Argument)args.get(i);
        help += arg.getHelp();
      } else { // instanceof SectionName
        SectionName name = (SectionName)args.get(i);
        help += name.name;
      }
    }
    return help;
  }

  class SectionName {
    String name;

    SectionName(String section_name) {
      this.name = "\n\n" + section_name.toUpperCase() + "\n\n";
    }
  }

  class Argument {
    String name;
    String parameter;
    String description;
    String[] parameter_descriptions;

    Argument(String n, String p, String d, String[] params) {
      if (n == null) n = "";
      if (p == null) p = "";
      if (d == null) d = "";
      if (params == null) {
        params = new String[0];
      }
      name = n.trim();
      parameter = p.trim();
      description = d.trim();
      parameter_descriptions = params;
      // Only the first letter is capitalised, and only when the description has two or more
      // characters. An empty description still gets a period and becomes ".".
      if (description.length() > 1 && Character.isLetter(description.charAt(0))) {
        description = Character.toUpperCase(description.charAt(0)) + description.substring(1);
      }
      if (!description.endsWith(".")) {
        description += ".";
      }
    }

    public String getHelp() {
      String prefix = makePrefix();
      while (prefix.length() < largest_prefix + 1) {
        prefix += " ";
      }
      String spaces = "";
      for (int i = 0; i < DESCRIPTION_INDENT; i++) {
        spaces += " ";
      }
      // 79 - 8 leaves 71 columns for each wrapped description line.
      int desc_width = TERMINAL_WIDTH - spaces.length();

      String help = prefix + "\n";
      // Each chunk ends at the last space after i and at or before i + 71. That space begins the
      // next chunk and is stripped there. A word with no such space is cut at i + 71.
      for (int i = 0; i < description.length(); ) {
        int j = i + desc_width;
        if (j >= description.length()) {
          j = description.length();
        } else  {
          // break the line at the last space
          while (j > i && description.charAt(j) != ' ') {
            j--;
          }
          // No space in the window: the word is cut hard at i + 71 rather than looping forever.
          if (j == i) j = i + desc_width;
        }
        String new_desc = description.substring(i,j);
        // Strips the space the previous chunk ended on, so continuation lines start flush with the
        // indent.
        while (new_desc.charAt(0) == ' ') 
          new_desc = new_desc.substring(1);
        help += spaces + new_desc + "\n";
        i = j;
      }
      // Each parameter description becomes a " - " bullet under the wrapped text.
      for (int i = 0; i < parameter_descriptions.length; i++) {
        help += spaces + " - " + parameter_descriptions[i] + "\n";
      }
      return help;
    }

    public int getPrefixSize() {
      return makePrefix().length();
    }

    private String makePrefix() {
      String prefix = "";
      String dash = "--";
      // A name that already starts with a dash is used as is, so "-g" gives " -g" while "help"
      // gives " --help".
      if (name.startsWith("-")) dash = "";
      prefix = " " + dash + name;
      if (parameter != null && !parameter.equals("")) {
        if (parameterIsFormatted())
          prefix += " " + parameter;
        else if (multiParameter())
          prefix += " [" + parameter + "]";
        else 
          prefix += " <" + parameter + ">";
      }
      return prefix;
    }

    private boolean parameterIsFormatted() {
      if (parameter.length() > 0 &&
          (parameter.charAt(0) == '<' ||
           parameter.charAt(0) == '[')) 
         return true;
      return false;
    }

    private boolean multiParameter() {
      for (int i = 0; i < parameter.length(); i++) {
        if (parameter.charAt(i) == '|') return true;
      }
      return false;
    }
  }
}
