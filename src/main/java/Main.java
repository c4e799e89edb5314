/*
 * Command-line entry point that maps the first argument to one of three actions: texture cleaning,
 * face culling or printing detailed help. With no arguments it prints a short usage summary
 * instead. Any argument after the first is ignored, and an unrecognised name prints an error
 * message.
 */
import java.util.HashMap;
import java.util.Map;

public class Main {
	
	/**
	 * Keys are the exact, case-sensitive command names typed by the user, so adding a command
	 * means adding one more put in the static block.
	 */
	static Map<String, Runnable> operations = new HashMap<>(); 
	static {
		operations.put("clean_texture", TextureCleaner::start);
		operations.put("cull_invisible", FaceCuller::start);
		operations.put("help", Main::help);
	}
	
    public static void main(String[] args) {
    	if (args.length == 0) {
    		System.out.println("clean_texture:      Clean texture blocks");
    		System.out.println("cull_invisible:     Cull invisible faces (requires running clean_texture first)");
    		System.out.println("help:               View help");
    		System.out.println("Only one command can be processed at a time");
    		System.out.println("You can add command arguments to run again (I'm lazy, I don't want to handle user input, scanner is too troublesome...)");
    		
    	}else {
    		// The containsKey check runs before get, so an unknown name never leads to calling run
    		// on a null value.
    		if (operations.containsKey(args[0])) {
    			operations.get(args[0]).run();
    		}else {
    			System.out.println("unknown command: " + args[0]);
    		}
    	}
    	
    }
    
    /**
     * Printed only for the help command, since the no-argument branch of main prints its own
     * shorter list.
     */
    static void help() {
    	System.out.println("clean_texture:      Clean texture blocks. If you created the model using Blockbench and created textures,");
    	System.out.println("                    this command will remove the default color block pixels created by Blockbench when creating textures.");
    	System.out.println("                    In other words, you can roughly draw textures after creating them, keeping the faces to be cleaned with default colors,");
    	System.out.println("                    and this command will help you erase them.");
    	System.out.println("\n\n\n");
    	System.out.println("cull_invisible:     Cull invisible faces (requires running clean_texture first). After running clean_texture,");
    	System.out.println("                    you will get an output texture.png in the output directory. Then you need to place the Blockbench exported Bedrock model JSON file in the current directory.");
    	System.out.println("                    This command will cull invisible faces based on texture.png and the JSON file, and output the processed JSON file to the output directory.");
    	
    }
}
