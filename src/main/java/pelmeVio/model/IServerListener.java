package pelmeVio.model;

/**
 * 
 * IServerListener
 */
public interface IServerListener {

	//event: server is started
	public void serverStarted(ServerEvent event);
	
	//event: server has stopped
	public void serverStopped(ServerEvent event);
	
	//event: server state update, e.g. max number of entries reached
	public void serverUpdate(ServerEvent event);
	
	//event: server error
	public void serverError(ServerEvent event);
	
}
