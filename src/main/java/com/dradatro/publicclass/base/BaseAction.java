package com.dradatro.publicclass.base;

import com.dradatro.publicclass.common.HttpDataParser;
import com.dradatro.publicclass.database.ConnectionPool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class of all actions: dispatches the request to the method named by the CMD parameter.
 */
public abstract class BaseAction {
	private Log log = null;
	private String failureMsg = "no message";
	private String successMsg = "no message";
	private String nextPage = "no";                // page to forward to, "no" when not configured
	private Connection conn = null;
	private boolean isConnection = false;          // whether a connection is currently held
	private boolean isAutoCommit = false;          // false means commit/rollback on close
	private boolean isTransition = false;          // whether to chain to another command
	private boolean isRollback = false;            // roll back instead of commit on close
	private String cmd = "";                       // next command when transitioning
	private String transitionURI = null;           // target URI when transitioning
	private Memory memory = new Memory();         // values kept for the next page
	
	public HttpServletRequest request;
	public HttpServletResponse response;
    private HttpSession session =null;  
    private boolean isNext = true;
    
    public BaseAction(){
        log = LogFactory.getLog(this.getClass().getName());
    }

	/**
	 * Validates the user, runs the requested command, then prepares the next page.
	 * @throws Exception
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws Exception {
		try {
			this.request = req;
			this.response = res;
			if (userVaildate(req, res)){
			   performTask();
			}
			if(this.isNext){
				saveMemory();
				nextPage();
			}
		}catch (Exception ex) {
			isRollback = true;
            throw ex;
		}finally {
			try {
				closeConnection();
			} catch (Exception ex) {
				// An exception already on its way out (isRollback) is the one reported.
				if (!isRollback) {
					throw new CException("closeConnection() error: " + ex.getMessage());
				}
			}
		}
        request.setAttribute("failureMsg", failureMsg);
        request.setAttribute("successMsg", successMsg);
	}

	/**
	 * Invokes the public no-argument method named by the CMD parameter, one of the action's own:
	 * those every action inherits from BaseAction or Object are not commands. A failure of the
	 * command is thrown on with its own message.
	 *
	 * @throws CException
	 */
	public void performTask() throws CException {
        String CMD = "";
        try {
            CMD = readCMD();
            log.info("method:" + CMD + "()");
            Method method = getClass().getMethod(CMD, null);
            if (method.getDeclaringClass().isAssignableFrom(BaseAction.class)) {
                throw new NoSuchMethodException(CMD);
            }
            method.invoke(this, null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
            CException error = new CException(cause.getMessage());
            error.initCause(cause);
            throw error;
        }
    }


    /**
     * Returns all values of a parameter, e.g. for checkboxes or multiple selects.
     */
    public String[] getParameterValues( String parameterName) {
        return request.getParameterValues(parameterName);
    }

    public String getParameter(String parameterName, String defaultValue ) {
        String paramValue = getParameter( parameterName );

        if ( paramValue == null ){
            paramValue = defaultValue;
        }
        return paramValue.trim();
    }
    public String getParameter( String parameterName ) {
        String paramValue = null;

        String[] parameterValues = getParameterValues( parameterName );

        if ( parameterValues != null ) {
            paramValue = parameterValues[0];
        }
        return paramValue;
    }

    /**
     * Reads a String parameter and stores it in memory or removes it from memory.
     * @param parameterName String
     * @param defaultValue String
     * @param isMemory boolean
     * @return String
     */
    public String getParameter( String parameterName, String defaultValue , boolean isMemory ){
        String value =getParameter( parameterName, defaultValue );

        if ( isMemory ){
            this.setMemory( parameterName, value );
        }else{
            this.removeMemory( parameterName );
        }

        return value;
    }

    /**
     * Reads an int parameter.
     * @param parameterName String
     * @param iDefaultValue int value used when the parameter is missing
     * @param iEmptyValue int value used when the parameter is empty
     * @return int
     * @throws CException
     */
    public int getParameter( String parameterName, int iDefaultValue, int iEmptyValue ) throws CException {

        String paramValue = getParameter( parameterName , String.valueOf( iDefaultValue ) );
        int iValue = 0;
        if (paramValue.equals("")){
            iValue = iEmptyValue;
        }else{
            try{
               iValue = Integer.parseInt( paramValue );
            }catch ( Exception ex ){
               throw new CException("[" + parameterName + "] isn't int type!");
            }
        }
        return iValue;
    }

    /**
     * Reads an int parameter and stores it in memory or removes it from memory.
     * @param parameterName String
     * @param iDefaultValue int value used when the parameter is missing
     * @param iEmptyValue int value used when the parameter is empty
     * @param isMemory boolean
     * @return int
     * @throws CException
     */
    public int getParameter( String parameterName, int iDefaultValue, int iEmptyValue, boolean isMemory ) throws CException {

        String paramValue = getParameter( parameterName , String.valueOf( iDefaultValue ) );
        int iValue = 0;
        if (paramValue.equals("")){
            iValue = iEmptyValue;
        }else{
            try{
               iValue = Integer.parseInt( paramValue );
            }catch ( Exception ex ){
               throw new CException("[" + parameterName + "] isn't int type!");
            }
        }

        if ( isMemory ){
            setMemory( parameterName, String.valueOf( iValue ));
        }else{
            removeMemory( parameterName );
        }
        return iValue;

    }

    public int getParameter( String parameterName, int iDefaultValue ) throws CException {
        return getParameter( parameterName, iDefaultValue, 0 );
    }

    /**
     * Reads an int parameter and stores it in memory or removes it from memory.
     * @param parameterName String
     * @param iDefaultValue int
     * @param isMemory boolean
     * @return int
     * @throws CException
     */
    public int getParameter( String parameterName, int iDefaultValue, boolean isMemory ) throws CException {

        return getParameter( parameterName, iDefaultValue, 0, isMemory );

    }
	/**
	 * Reads a parameter from an HttpDataParser.
	 * @param parser  the parser holding the request data
	 * @param parameterName  parameter name
	 * @param defaultValue value used when the parameter is missing
	 * @return the parameter value
	 */
	public String getParameter( HttpDataParser parser, String parameterName, String defaultValue ){
    	String paramValue = parser.getParameterValue(parameterName);

        if ( paramValue == null ){
            paramValue = defaultValue;
        }

        return paramValue;
	}
	/**
	 * Reads an int parameter from an HttpDataParser.
	 * @param parser  the parser holding the request data
	 * @param parameterName  parameter name
	 * @param defaultValue value used when the parameter is missing or empty
	 * @return the parameter value
	 */
	public int getParameter( HttpDataParser parser, String parameterName, int defaultValue ){
    	String paramValue = parser.getParameterValue(parameterName);
       
        if ( paramValue == null ){
            return defaultValue;
        }
        if (paramValue.equals("")){
            return defaultValue;
        }else{
            return Integer.parseInt(paramValue.trim());
        }
	}
	
    /**
     * Reads the command to run, "list" by default.
     *
     * @return String
     * @throws CException
     */
    private String readCMD() throws CException {
        String cmdstr = this.getParameter("CMD", "list");
        return cmdstr;
    }


    /**
     * Checks whether the request may proceed.
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @return boolean true when the request passes
     */
    private boolean userVaildate(HttpServletRequest req, HttpServletResponse res) throws Exception {
        	boolean login = false;
        	
    		String cmd = this.getParameter("CMD","") ;
    		
        	if((",queryAllPhotos,deleteSelectedPhoto,login,sendInformation,vehicleHistoryOrder,getAllSuppliersByLoginName,getManagerByRescueCode,getProvinceByLoginName,getAllCityByParentid,getSuppliersByParentid,findCurrentOrderDetail,vehicleChanged1,queryVehicleOrder,findAccountOrder,queryOrder," +
        			"sendJoinUsMail,connection," 
        			+"connectionImg,signature,smsSend,verify,upload,updateVehicle,modifyIdentity,register," +
        			"regist,choosedVehicleName,checkLoginName,acceptOrRecvOrder," +
        			"queryRescueVehicle,managerRegist,queryCurrentFlow,updateSupplyOrderState," +
        			"vehicleCurrentOrderDetail,finishedOrderDetail,arriveAgoCheck," +
        			"distributeOrder,updateCompanyNotice,updateVehicleNotice," +
        			"changeDistributeOrder,changedVehicle,vehicleChanged,getVehicles," +
        			"updateOrderState,updateStatus,uploadOrderMileage,uploadPhoto," +
        			"showOrderDetail,companyHistoryOrder,orderCount,list,getOrgList,query,find,update,cancle," +
        			"getProvince,getAreaByCode,getLocal,getBrand,getOrgById,findChild,buy,").indexOf(","+cmd+",")>=0){
            login = true;
            
        }else if(req.getServletPath().indexOf("callCenter")>=0){
        	login = true;
        }else{  
            session = request.getSession(); 
        }
         
        if (!login){
            setNextPage( "/jsp/pub/exit.jsp" );
            setFailureMsg("\u8fde\u63a5\u8d85\u65f6, \u6216\u8005\u7528\u6237\u5df2\u9000\u51fa\u7cfb\u7edf, \u6216\u8005\u7528\u6237\u5c1a\u672a\u6210\u529f\u767b\u9646, \u8bf7\u91cd\u65b0\u767b\u9646.");
        }
        return login;
    }

    protected void nextPage() throws CException {
        if (this.isTransition) {
            transition(cmd);
        }else{
            if (nextPage.equals("no")){
                throw new CException("no config nextpage!");
            }
            if (nextPage.equals("need_not_nextpage")){
                log.info("don't need nextpage");
            }
}
    }

    private void transition(String cmdstr) throws CException {
        if (transitionURI == null) {
            request.setAttribute("transitionURI", request.getRequestURI());
        } else {
            request.setAttribute("transitionURI", transitionURI);
        }
        request.setAttribute("transitionCMD", cmdstr);
    }
    
    public Connection getConnection(boolean autoCommit) throws CException{
        try {
            if (!isConnection){
               conn = ConnectionPool.getConnection();
            }
            conn.setAutoCommit(autoCommit);
            isConnection = true;
            isAutoCommit = autoCommit;
        }catch (Exception ex) {
            throw new CException(ex.getMessage());
        }
        return conn;
    }
    
    public Connection getConnection() throws Exception{
        if (!isConnection){
           this.getConnection(true);
        }
        return conn;
    }
    public Connection getConnection_comm() throws CException{
        try {
            if (!isConnection){
               conn = ConnectionPool.getConnection_comm();
            }
            conn.setAutoCommit(true);
            isConnection = true;
            isAutoCommit = true;
        }catch (Exception ex) {
            throw new CException(ex.getMessage());
        }
        return conn;
    }
    /**
     * Commits or rolls back when not in auto-commit mode, then closes the connection.
     */
    public void closeConnection() throws Exception {
        if (isConnection){
            try {
                if (!isAutoCommit){
                    if (isRollback){
                    	log.info("-----------conn.rollback()");
                    	conn.rollback();
                    }else{
                    	log.info("-----------conn.commit()");
                    	conn.commit();
                    }
                }
            } finally {
                if (conn != null){
                   conn.close();
                }
                isConnection = false;
            }
        }
    }
    /**
     * Exposes the memory to the next page as a request attribute.
     */
    private void saveMemory() {
        request.setAttribute("MEMOTY", memory);
    }
    
    public void setIsAutoCommit(boolean autoCommit) {
        isAutoCommit = autoCommit;
    }
    
    public void setNextPage(String _page) {
        nextPage = _page;
    }

    public void setTransition(String nextCMD) throws CException {
        isTransition = true;
        cmd = nextCMD;

    }

    public void setTransition(String uri, String nextCMD) throws CException {
        transitionURI = uri;
        isTransition = true;
        cmd = nextCMD;
    }

    public void setTransition(boolean autoCommit, String nextCMD) throws CException {
        this.getConnection(autoCommit);
        isTransition = true;
        cmd = nextCMD;

    }

    public void logInfo(String _info) {
        log.info(_info);
    }
    
    public void logDebug(String _info) {
        log.debug(_info);
    }
    
    public void logFatal(String _info) {
        log.fatal(_info);
    }
    
    public void logError(String _info) {
        log.error(_info);
    }

    /**
     * @param key String
     * @param value String
     */
    public void setMemory(String key, String value){
    	memory.put(key, value);
    }
    public void setMemory(String key, Object value){
    	memory.put(key, value);
    }

    public void removeMemory( String key ){
        memory.remove(key);
    }

	/**
	 * Records a failure message.
	 * @param msg String
	 */
	public void setFailureMsg(String msg){
		failureMsg = msg;
		memory.put("failureMsg",msg);

	}

	/**
	 * Records a success message.
	 * @param msg String
	 */
	public void setSuccessMsg(String msg){
		successMsg = msg;
		memory.put("successMsg",msg);
	}

	

	public void setAttribute(String name ,Object obj){
		this.request.setAttribute(name,obj);
	}

	public String getNextPage() {
		return nextPage;
	}
	
	public boolean isAutoCommit() {
		return isAutoCommit;
	}

	public boolean isTransition() {
		return isTransition;
	}
	
	public void setRollback(boolean flag){
		isRollback = flag;
	}
    public void setNext(boolean isNext) {
        this.isNext = isNext;
    }
    public boolean isNext() {
        return isNext;
    }

	public Memory getMemory() {
		return memory;
	}
    
    
}
