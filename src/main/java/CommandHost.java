import javax.microedition.lcdui.Command;

/**
 * Screen that screens put their commands on and detach them from.
 */
public interface CommandHost
{
	void detachCommand(Command command);
}
