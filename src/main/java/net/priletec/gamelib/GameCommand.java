/*
 * Named command with an ordered, growable argument list, filled from the constructor's varargs and
 * then by addArg. getArgs returns the live list, so changes made through it alter the command.
 */
package net.priletec.gamelib;

import java.util.ArrayList;

public class GameCommand {

    private String name;
    private ArrayList<Object> args;

    public GameCommand(String _name, Object ... args) {
        name = _name;
        this.args = new ArrayList<Object>();

        int len = args.length;
        for(int i=0; i<len; ++i)
            this.args.add(args[i]);
    }

    public void addArg(Object arg) {
        args.add(arg);
    }

    public ArrayList<Object> getArgs() {
        return args;
    }

    public String getName() {
        return name;
    }
}
