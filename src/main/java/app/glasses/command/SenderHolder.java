/*
 * Builds the single CommandSender at class load, starting ready with type 0 and no bytes, so the
 * first write is not held back.
 */
package app.glasses.command;

public abstract class SenderHolder {

    public static final CommandSender INSTANCE;

    static {
        CommandSender sender = new CommandSender();
        sender.bytes = null;
        sender.ready = true;
        sender.type = 0;
        INSTANCE = sender;
    }
}
