package coldfusion.log;

/**
 * Stand-in for the ColdFusion server's CFLogs (host class, not this project's).
 */
public class CFLogs {
	public static final Logger PRINT_LOG = new Logger("cfprint");
}
