/*
 * Wraps one JDBC connection for subclasses that build Oracle-style SQL text from the keyword
 * constants and helper functions, run it, and map rows into objects. Queries go through
 * executeQuery, which leaves the open statement and result set in the shared fields st and result.
 * findOne, findAll, findCount and findTime then read from result and call close to release both.
 * Rows are mapped by resultAdaptor, or by another public no-argument method named by a string,
 * which is invoked by reflection once per row. Since st and result are instance fields, one
 * instance must run one statement at a time.
 */
package com.dradatro.publicclass.base;

import com.dradatro.publicclass.util.StringTools;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *各个bean类的函数的父类,进行简单和复杂查询就是能和封装orm操作。
 */
public abstract class BaseBean {

    /**
     * Keyword constants are padded with spaces on both sides so concatenation never fuses two
     * tokens, e.g. SELECT + ALL + FROM + "T" gives " SELECT  *  FROM T".
     */
    protected static final String SELECT = " SELECT ";

    protected static final String SELECT_ALL_FROM = " SELECT * FROM ";

    protected static final String DELETE_FROM = " DELETE FROM ";

    protected static final String UPDATE = " UPDATE ";

    protected static final String ALL = " * ";

    protected static final String FROM = " FROM ";

    protected static final String WHERE = " WHERE ";

    protected static final String ROWNUM = " ROWNUM ";

    protected static final String BETWEEN = " BETWEEN ";

    protected static final String SET = " SET ";

    protected static final String DISTINCT = " DISTINCT ";

    protected static final String EQ = " = ";

    protected static final String LT = " < ";

    protected static final String LE = " <= ";

    protected static final String GT = " > ";

    protected static final String GE = " >= ";

    protected static final String NE = " <> ";

    protected static final String LIKE = " LIKE ";

    protected static final String AND = " AND ";

    protected static final String OR = " OR ";

    protected static final String AS = " AS ";

    protected static final String IN = " IN ";

    protected static final String NOTIN = " NOT IN ";

    protected static final String ORDERSIBLINGSBY = " ORDER SIBLINGS BY ";

    protected static final String ORDERBY = " ORDER BY ";

    protected static final String STARTWITH = " START WITH ";

    protected static final String CONNECTBY = " CONNECT BY ";

    protected static final String PRIOR = " PRIOR ";

    protected static final String GROUPBY = " GROUP BY ";

    protected static final String DESC = " DESC ";

    protected static final String ASC = " ASC ";

    protected static final String C = " , ";

    /**
     * Oracle outer-join marker written after a column, e.g. "a.id = b.id" + JOIN gives "a.id =
     * b.id(+)".
     */
    protected static final String JOIN = "(+)";




	/**
	 * Result set of the latest executeQuery; the column getters below read its current row, and
	 * close() closes it and sets it back to null.
	 */
	protected ResultSet result = null;

    /**
     * Statement opened by the latest query or update; close() closes and clears it together with
     * result.
     */
    private Statement st = null;

    /**
     * Set by the constructor or setConnection; instance methods never close it, only the static
     * close(Connection) does when a caller passes it in.
     */
    private Connection connection = null;

    /** True while the one retry after an ORA-02289 error runs. */
    private boolean retrying = false;

    /**
     * Replaced by each findAll call and handed out by getResultList.
     */
    protected List resultList = null;

    /**
     * Only stores the connection; a null connection is accepted here but makes createStatement
     * throw on the first statement.
     */
    protected BaseBean(Connection curConn) {
        this.connection = curConn;
    }

    /**
     * Named after the runtime subclass, so log lines show which bean wrote them.
     */
    protected final Log log = LogFactory.getLog(this.getClass().getName());

    /**
     * Returns the raw column text with SQL NULL mapped to "", without the HTML conversion that
     * getString applies.
     */
    protected String getLocalString(String columnName) throws SQLException {
        String value = resultGet(columnName);
        if (value == null) {
            value = "";
        } else if (value.equals(null)) {
            value = "";
        }
        return value;
    }

    /**
     * NULL becomes ""; every other value is passed through StringTools.convertForHtml before it is
     * returned.
     */
    protected String getString(String columnName) throws SQLException {
        String value = resultGet(columnName);
        if (value == null) {
            value = "";
        } else if (value.equals(null)) {
            value = "";
        }
        return StringTools.convertForHtml(value);
    }

    /**
     * Reads the column as text and parses it; NULL gives 0, while text such as "12.5" makes
     * Integer.parseInt throw NumberFormatException, which is not a SQLException.
     */
    protected int getInt(String columnName) throws SQLException {
        String value = resultGet(columnName);
        if (value == null) {
            return 0;
        } else if (value.equals(null)) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    /**
     * Same text-then-parse path as getInt, with NULL giving 0L and the long range.
     */
    protected long getLong(String columnName) throws SQLException {
        String value = resultGet(columnName);
        if (value == null) {
            return 0;
        } else if (value.equals(null)) {
            return 0;
        }
        return Long.parseLong(value);
    }

    /**
     * NULL gives 0.0; other text is parsed, so "12.5" gives 12.5.
     */
    protected double getDouble(String columnName) throws SQLException {
        String value = resultGet(columnName);
        if (value == null) {
            return 0;
        } else if (value.equals(null)) {
            return 0;
        }
        return Double.parseDouble(value);
    }

    /**
     * getDate drops the time of day; NULL gives "", and other values become the ten-character form
     * with dashes.
     */
    protected String getDate10(String columnName) throws SQLException {
        java.util.Date temp = result.getDate(columnName);
        if (temp == null)
            return "";
        // Formatting uses the JVM default time zone.
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(temp);
    }

    /**
     * Reads a full timestamp but formats only to the minute, giving 16 characters; seconds are
     * dropped.
     */
    protected String getDate16(String columnName) throws SQLException {
        java.util.Date temp = result.getTimestamp(columnName);
        if (temp == null)
            return "";
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(temp);
    }

    /**
     * Gives 14 digits with no separators, so two such strings compare in time order.
     */
    protected String getStringFromTimestamp(String columnName) throws SQLException {
        java.util.Date temp = result.getTimestamp(columnName);
        if (temp == null)
            return "";
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(temp);
    }

    /**
     * Returns the Timestamp itself as a java.util.Date, or null for SQL NULL, with no formatting.
     */
    protected java.util.Date getDate(String columnName) throws SQLException {
        java.util.Date temp = result.getTimestamp(columnName);
        return temp;
    }

    /**
     * Shared by the text and number getters. Any failure, such as an unknown column or a null
     * result, is logged with the column name and rethrown as SQLException with the cause attached.
     */
    private String resultGet(String columnName) throws SQLException {
        String value = "";
        try {
            value = result.getString(columnName);
            return value;
        } catch (Exception ex) {
            String ems = "不存在columnName：" + columnName + ", " + ex.getMessage();
            log.error(ems);
            throw new SQLException(ems, ex);
        }
    }

    /**
     * Runs one statement and returns its update count. If the message contains ORA-02289 and no
     * retry is under way, the statement is closed and the same SQL runs once more with retrying
     * set, so a second failure takes the error branch. When outprt is false the SQL text is logged
     * before the CException.
     */
    protected int executeUpdate(String strSQL, boolean outprt) throws CException {
        int count = 0;

        try {
            st = createStatement();
            st.executeUpdate(strSQL);
            count = st.getUpdateCount();
        } catch (Exception e) {
            if (!retrying && e.getMessage().indexOf("ORA-02289") >= 0) {
                close();
                // Set before the recursive call and reset in finally, so later calls on this
                // instance can retry again.
                retrying = true;
                try {
                    return executeUpdate(strSQL, outprt);
                } finally {
                    retrying = false;
                }
            } else {
                if (!outprt) {
                    log.error(strSQL);
                }
                throw new CException("数据库修改没有成功," + e.getMessage());
            }
        } finally {
            // Closes the statement on every path, including after a retry has returned.
            close();
        }
        return count;
    }

    /**
     * 获得新的数据库序列.
     */
    public long getSequence() throws CException {
        // For table ORDERS this builds "SELECT SEQ_ORDERS.NEXTVAL FROM DUAL"; findCount returns
        // the first column of the first row.
        String sql = "SELECT " + getNextVal() + " FROM DUAL";
        return findCount(sql);
    }

    /**
     * 放入触发器名字，获取新的数据库序列.
     */
    public long getSequence(String trigger) throws CException {
        // The argument is used directly as the sequence name, so getSequence("SEQ_X") selects
        // SEQ_X.NEXTVAL.
        String sql = "SELECT " + trigger + ".NEXTVAL" + " FROM DUAL";
        return findCount(sql);
    }

    /**
     * @return 当前对应的表名
     */
    abstract protected String getTableName();


    /**
     * @return 当前表对应的序列。
     */
    protected String getSequenceName() {
        // Sequences are named SEQ_ plus the table name.
        return "SEQ_" + getTableName();
    }

    /**
     * @return 当前表对应的序列的下一个值
     */
    protected String getNextVal() {
        // Builds the prefix itself rather than calling getSequenceName, so overriding that method
        // does not change getNextVal or getSequence().
        return "SEQ_" + getTableName() + ".NEXTVAL";
    }

    /**
     * 执行修改
     * @param strSQL 修改或删除
     * @return 执行的结果数
     * @throws CException 异常
     */
    protected int update(String strSQL) throws CException {
        // Logs the SQL at info level on every call; outprt is passed as true, so a failure does
        // not log the SQL again.
        log.info("==================插入供应商调度表"+strSQL);
        int count = executeUpdate(strSQL, true);
        return count;
    }

    /**
     * Same as update(String) without the info log, and the update count is discarded.
     */
    protected void update(String strSQL, boolean outpr) throws CException {
        executeUpdate(strSQL, outpr);
    }


    /**
     * 用来处理查询的.
     * @param strSQL 查询SQL
     * @exception CException 查询中产生的异常
     */
    protected void executeQuery(String strSQL) throws CException {

        // On success st and result stay open for the caller to read and close. On failure both are
        // closed first; ORA-02289 gets one retry under the retrying flag, and anything else
        // becomes a CException. A successful retry leaves its result set in result.
        try {
            st = createStatement();
            result = st.executeQuery(strSQL);
        } catch (Exception ex) {
            close();
            if (!retrying && ex.getMessage().indexOf("ORA-02289") >= 0) {
                retrying = true;
                try {
                    executeQuery(strSQL);
                } finally {
                    retrying = false;
                }
                System.err.println("查询成功12323432132342");
            } else {
                throw new CException("数据库查询没有成功" + ex.getMessage());
            }
        }
    }


    /**
     * 执行删除语句，只要还有受影响的行就再次执行.
     * @param strSQL 删除SQL
     * @exception CException 删除中产生的异常
     */
    protected void executeUpdate(String strSQL) throws CException {
        // Runs the statement again and again until one run affects no rows. Each round closes its
        // statement before recursing. For example, a delete limited by ROWNUM <= 1000 over 2500
        // matching rows runs four times: 1000, 1000, 500, then 0.
        try {
            st = createStatement();
            int updatedRows = st.executeUpdate(strSQL);
            close();
            // Zero or a negative count ends the loop, so a statement that reports 0, such as DDL,
            // runs only once.
            if (updatedRows <= 0) {
                return;
            }
            executeUpdate(strSQL);
            System.err.println("删除成功12323432132342");
        } catch (Exception ex) {
            throw new CException("数据库删除没有成功" + ex.getMessage());
        } finally {
            close();
        }
    }

    /**
     * 查找所有,返回一个List. 对应数据库查询操作
     * @param sql 查询SQL
     * @return List 所査出来的结果集
     * @throws CException 异常
     */
    protected List findAll(String sql) throws CException {
        // resultList is reset first, so a failed query leaves an empty list rather than the
        // previous one. The rows are mapped by listAdaptor and close runs in finally. Errors
        // become a CException that carries only the message.
        this.resultList = new ArrayList();
        try {
            executeQuery(sql);
            resultList = listAdaptor();
        } catch (Exception ex) {
            throw new CException(ex.getMessage());
        } finally {
            close();
        }
        return resultList;
    }

    /**
     * 查找所有,返回一个List. 对应数据库查询操作
     * @param sql 查询SQL
     * @param resultAdaptorMode 使用哪个方法处理结果集
     * @return List 所査出来的结果集
     * @throws CException 异常
     */
    protected List findAll(String sql, String resultAdaptorMode) throws CException {
        // The named mapping method must be public and take no arguments, because getMethod finds
        // only public methods.
        this.resultList = new ArrayList();
        try {
            executeQuery(sql);
            resultList = listAdaptor(resultAdaptorMode);
        } catch (Exception ex) {
            throw new CException(ex.getMessage());
        } finally {
            close();
        }
        return resultList;
    }


    /**
     * 删除指定主键的记录
     * @param sql 删除SQL
     * @return 若成功,返回true
     * @throws CException 异常
     */
    protected boolean deleteOne(String sql) throws CException {
        // Uses the repeat-until-zero executeUpdate and returns true whenever no exception occurs,
        // even when no row matched.
        log.info(sql+"删除语句是什么");
        executeUpdate(sql);
        return true;
    }

    /**
     * 根据指定主键对象进行查找.
     * @param sql 查询语句
     * @return Object 查询结果Object 由子类转换成对应类型
     * @throws CException 异常
     */
    protected Object findOne(String sql) throws CException {
        return findOne(sql, true);
    }

    /**
     * 根据指定主键对象进行查找.
     * @param sql 查询语句
     * @return Object 查询结果Object 由子类转换成对应类型
     * @throws CException 异常
     */
    protected Object findOne(String sql, boolean outpr) throws CException {
        // Maps only the first row with resultAdaptor and returns null when there is none; further
        // rows are ignored, and close runs in finally.
        Object obj = null;
        log.info(sql);
        executeQuery(sql);
        try {
            if (result.next()) {
                obj = resultAdaptor();
            }
        } catch (Exception ex) {
            throw new CException(ex.getMessage());
        } finally {
            close();
        }
        return obj;
    }

    /**
     * 根据指定主键对象进行查找.
     * @param sql 查询语句
     * @param resultAdaptorMode 使用哪个方法处理结果集
     * @return Object 查询结果Object 由子类转换成对应类型
     * @throws CException 异常
     */
    protected Object findOne(String sql, String resultAdaptorMode) throws CException {
        Object obj = null;
        log.info(sql);
        executeQuery(sql);
        try {
            if (result.next()){
                // getMethod with null parameter types looks up a public no-argument method on the
                // runtime class. A missing or non-public name raises NoSuchMethodException, which
                // turns into a CException.
                obj = this.getClass().getMethod(resultAdaptorMode, null).invoke(this, null);
            }
        } catch (Exception ex) {
            throw new CException(ex.getMessage());
        } finally {
            close();
        }
        return obj;
    }

    /**
     * 根据指定查找条件对象进行查找记录条数.
     * @param sql 查询语句
     * @return long 查询结果记录数
     * @throws CException 异常
     */
    public long findCount(String sql) throws CException {
        return findCount(sql, true);
    }

    /**
     * 根据指定查找条件对象进行查找记录条数.
     * @param sql 查询语句
     * @return long 查询结果记录数
     * @throws CException 异常
     */
    public long findCount(String sql, boolean outpr) throws CException {
        // Returns getLong(1) of the first row, or 0 when there is no row, so it serves both counts
        // and sequence values.
        long count = 0;
        executeQuery(sql);
        try {
            if (result.next()) {
                count = result.getLong(1);
            }
            result.close();
        } catch (Exception ex) {
            throw new CException(ex.getMessage());
        } finally {
            close();
        }
        return count;
    }

    /**
     * 查询选择的行的总数.
     * @param sql 查询语句
     * @return long 查询结果记录数
     * @throws CException 异常
     */
    public long selectRowCount(String sql) throws CException {
        return selectRowCount(sql, true);
    }

    /**
     * 查询选择的行的总数.
     * @param sql 查询语句
     * @return long 查询结果记录数
     * @throws CException 异常
     */
    public long selectRowCount(String sql, boolean outpr) throws CException {
        // Wraps the query as a derived table, e.g. "select count(*) from (SELECT * FROM T)", so
        // the inner text must be a complete query.
        return findCount("select count(*) from (" + sql + ")", outpr);
    }

    /**
     * 对数据库查询的结果集进行一次List采集,返回得到List.
     * @return List 所査出来的结果集
     * @throws Exception 异常
     */
    protected List listAdaptor() throws Exception {
        // Because the lookup finds only public methods, subclasses must declare resultAdaptor
        // public even though the abstract declaration is protected.
        return listAdaptor("resultAdaptor");
    }

    /**
     * 对数据库查询的结果集进行一次List采集,返回得到List.
     * @return List 所査出来的结果集
     * @throws Exception 异常
     */
    protected List listAdaptor(String resultAdaptorMethodName) throws Exception {
        // Advances result from its current position to the end and calls the method once per row.
        // Any failure is logged with its stack trace and replaced by a generic Exception, which
        // drops the original message.
        List list = new ArrayList();
        Object entity = null;
        try {
            while (result.next()) {
                entity = this.getClass().getMethod(resultAdaptorMethodName, null).invoke(this, null);
                list.add(entity);
            }
            return list;
        } catch (Exception ex) {
            log.error("", ex);
            throw new Exception("结果集listAdaptor() Exception");
        }
    }

    /**
     * result 移动。
     * @return true 存在，false 不存在。
     * @throws Exception 异常。
     */
    protected boolean resultNext() throws Exception {
        // Lets subclasses step through result themselves after executeQuery.
        return result.next();
    }

    /**
     * 子类化resultAdaptor()方法,对查询的结果集进行一次采集并升成一个对象.
     * @return 对象
     * @throws Exception 异常
     */
    protected abstract Object resultAdaptor() throws Exception;

    /**
     * 参数查询验证。根据String型数据传来来源判断是否有效。
     * @param value 传过来的String型值
     * @return true 有效，false 无效
     */
    protected boolean queryValidateByText(String value) {
        // Returns false for four inputs: null, "", "&nbsp;" and "-1".
        if (value == null || value.equals("") || value.equals("&nbsp;") || value.equals("-1")) {
            return false;
        }
        return true;
    }

    /**
     * 参数查询验证。根据int型数据传来来源判断是否有效。
     * @param value 传过来的int型值
     * @return true 有效，false 无效
     */
    protected boolean queryValidateByText(int value) {
        // Only -1 counts as invalid; 0 and other negative numbers are valid.
        if (value == -1) {
            return false;
        }
        return true;
    }

    /**
     * 参数查询验证。根据long型数据传来来源判断是否有效。
     * @param value 传过来的long型值
     * @return true 有效，false 无效
     */
    protected boolean queryValidateByText(long value) {
        if (value == -1) {
            return false;
        }
        return true;
    }

    /**
     * 把所有的状态清除，回归成原型.
     * 用于每个执行完操作后的对象关闭
     */
    protected void close() {
        // Closes the result set before its statement and nulls each field; an error is logged
        // rather than thrown.
        try {
            if (result != null) {
                result.close();
                result = null;
            }
            if (st != null) {
                st.close();
                st = null;
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
    }

    /**
     * Public entry for callers outside the subclass that read a result left open by executeQuery.
     */
    public void closeCurrentStatementResultSet() {
        close();
    }

    /**
     * Each call opens a new Statement; the caller stores it in st so close() can release it.
     */
    protected Statement createStatement() throws Exception {
        if (connection != null) {
            return connection.createStatement();
        } else {
            throw new Exception("have not connection,can't createStatement!!!");
        }
    }

    /**
     * The prepared statement is not kept in st, so close() does not release it and the caller must
     * close it.
     */
    protected PreparedStatement createPrepareStatement(String sql) throws Exception {
        if (connection != null) {
            return connection.prepareStatement(sql);
        } else {
            throw new Exception("have not connection,can't createStatement!!!");
        }
    }

    /* ======================以下是一些sql语句的操作== */

    protected static String bracket(String sql) {
        // Pads with spaces, e.g. bracket("a,b") gives " (a,b) ".
        return " (" + sql + ") ";
    }

    protected static String convert(String sql) {
        // Delegates to StringTools.convertSqlStr; the long and int overloads return the number
        // unchanged.
        return StringTools.convertSqlStr(sql);
    }

    /**
     * @return 列表("[a, b]"或"a,b")转成的SQL列表 ('a','b')，每个值都经过convert.
     */
    protected static String convertList(String list) {
        // For "[a, b]" the brackets are removed, the text is split on commas, each part is trimmed
        // and converted, the parts are joined with commas, and the whole is wrapped by bracket.
        StringBuilder sql = new StringBuilder();
        for (String value : list.replace("[", "").replace("]", "").split(",")) {
            sql.append(sql.length() == 0 ? "" : ",").append(convert(value.trim()));
        }
        return bracket(sql.toString());
    }

    protected static long convert(long sql) {
        return sql;
    }

    protected static int convert(int sql) {
        return sql;
    }

    protected static String LIKE(String str) {
        // The LIKE operand is built by StringTools.convertLikeStr and padded on both sides.
        return " LIKE " + StringTools.convertLikeStr(str) + " ";
    }

    protected static String COUNT(String str) {
        // The aggregate wrappers insert the argument as-is, e.g. COUNT("ID") gives " count(ID)".
        return " count(" + str + ")";
    }

    protected static String SUM(String str) {
        return " SUM(" + str + ")";
    }

    protected static String MAX(String str) {
        return " MAX(" + str + ")";
    }

    protected static String MIN(String str) {
        return " MIN(" + str + ")";
    }

    protected static String SUBSTR(String str, int beginPosi, int length) {
        // Oracle SUBSTR positions start at 1, so SUBSTR("NAME",1,3) gives " SUBSTR(NAME,1,3)" and
        // selects the first three characters.
        return " SUBSTR(" + str + "," + beginPosi + "," + length + ")";
    }

    protected static String TODATE(String str, String format) {
        // Both arguments are doubled-quoted inside single quotes, e.g. TODATE("x'y","fmt") gives "
        // to_date ('x''y','fmt')".
        return " to_date ('" + quoteLiteral(str) + "','" + quoteLiteral(format) + "')";
    }

    private static String quoteLiteral(String value) {
        // Null stays null, and concatenation writes it as the text "null".
        return value == null ? null : value.replace("'", "''");
    }

    protected static String TOTIMESTAMP(java.util.Date date) {
        // Formats to milliseconds in the JVM default zone, matched by the Oracle mask, whose ff
        // reads the fraction.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
        return " to_timestamp ('" + dateStr + "','syyyy-mm-dd hh24:mi:ss.ff')";
    }


    /**
     * @return 当前的连接
     */
    protected Connection getConnection() {
        return connection;
    }

    /**
     * @param conn 使用当前的连接
     */
    protected void setConnection(Connection conn) {
        // Replaces the connection without closing the previous one or the open st and result.
        this.connection = conn;
    }

    /**
     * @return 转换后的字符串
     * @param str , 需要转承的字符串，验证过是否需要转换相关内容.
     */
    protected String convertStr(String str) {
        return StringTools.convertSqlStr(str);
    }

    /**
     * @return 转换后的字符串
     * @param str , 需要转承的字符串，验证过是否需要转换相关内容.
     */
    protected String convertLikeStr(String str) {
        return StringTools.convertLikeStr(str);
    }

    /**
     * @return 当前结果集
     */
    protected ResultSet getResult() {
        return result;
    }

    /**
     * @param resultset 当前结果集
     */
    protected void setResult(ResultSet resultset) {
        // Replaces result without closing the previous set; a later close() closes the new one.
        result = resultset;
    }

    /**
     * @return 结果集
     */
    public List getResultList() {
        // Returns the list from the last findAll, or null before any findAll has run.
        return resultList;
    }

    /**
     * 获得BLOB数据.
     * @param columnName BLOB在<code>ResultSet</code> 中的属性名
     * @return BLOB 的二进制数据
     */
    protected byte[] getBlobToBytes(String columnName) throws SQLException {
        // The Blob is cast to oracle.sql.BLOB, and a failed cast is reported as a missing column.
        // Returns null for SQL NULL or an empty BLOB. For example, 25000 bytes read as 10240,
        // 10240 and 4520 give three chunks, which are copied in order into one array.
        oracle.sql.BLOB blob = null;
        try {
            blob = (oracle.sql.BLOB) result.getBlob(columnName);
            if (blob == null) {
                return null;
            }
        } catch (Exception ex) {
            String ems = "不存在columnName：" + columnName;
            log.error(ems);
            throw new SQLException(ems);
        }
        ArrayList<byte[]> al = new ArrayList<byte[]>();
        InputStream blobStream = null;
        int nbytes;
        int totalSize = 0;
        try {
            blobStream = blob.getBinaryStream();
            int bufferSize = 10240;
            byte[] buffer = new byte[bufferSize];
            while ((nbytes = blobStream.read(buffer)) != -1) {
                totalSize += nbytes;
                // Full buffers are kept as they are and a fresh one is allocated; a short read is
                // copied into an exact-size array, so a short read mid-stream still keeps every
                // chunk's length correct.
                if (nbytes == bufferSize) {
                    al.add(buffer);
                    buffer = new byte[bufferSize];
                } else {
                    byte[] temp = new byte[nbytes];
                    System.arraycopy(buffer, 0, temp, 0, nbytes);
                    al.add(temp);
                }
            }
        } catch (Exception e) {
            throw new SQLException(e);
        } finally {
            if (blobStream != null) {
                try {
                    blobStream.close();
                } catch (Exception e) {}
            }
        }
        if (totalSize <= 0) {
            return null;
        } else if (al.size() == 1) {
            // A single chunk is returned without copying.
            return al.get(0);
        } else {
            byte[] result = new byte[totalSize];
            int destPos = 0;
            byte[] temp;
            int n = al.size();
            for (int i = 0; i < n; i++) {
                temp = al.get(i);
                System.arraycopy(temp, 0, result, destPos, temp.length);
                destPos += temp.length;
            }
            return result;
        }
    }

    /**
     * 转换数组为字符串(使用系统默认的编码方式).
     * @param bytes 字符串对应的数组
     * @return String 字符串
     */
    protected String getStringFromBytes(byte[] bytes) throws Exception {
        // Uses the platform default charset, so the same bytes can decode differently on another
        // JVM.
        return bytes != null && bytes.length > 0 ? new String(bytes) : "";
    }

    /**
     * 转换数组为字符串(使用指定的编码方式).
     * @param bytes   字符串对应的数组
     * @param charsetName 编码名
     * @return String 字符串
     */
    protected String getStringFromBytes(byte[] bytes, String charsetName)
            throws Exception {
        // An unknown charsetName makes the String constructor throw UnsupportedEncodingException.
        return bytes != null && bytes.length > 0 ? new String(bytes,
            charsetName) : "";
    }

    /**
     * 仅仅用于查询服务器时间.
     * @return Date 查询到的时间
     * @exception CException 查询中产生的异常
     */
    public java.util.Date findTime() throws CException {
        // Returns the database server's SYSTIMESTAMP, not the JVM clock, or null when no row comes
        // back.
        String sql = "SELECT SYSTIMESTAMP FROM DUAL";
        java.util.Date time = null;
        executeQuery(sql);
        try {
            if (result.next()) {
                time = result.getTimestamp(1);
            }
            result.close();
            return time;
        } catch (Exception ex) {
            throw new CException(ex.getMessage());
        } finally {
            close();
        }
    }

    /**
     * 释放数据库连接
     * @param conn 数据库连接
     */
    public static void close(Connection conn) {
        // Ignores null and swallows any error from close.
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Returns a bracketed WHERE condition. With flag 1, user "7" and field "t.code" it gives "
     * ((exists (select * from involve_contracting_company icc_123 where icc_123.system_user_id = 7
     * and icc_123.contracting_company_code = t.code))) ". Otherwise it gives " (1=1) ". When the
     * flag is 1, a non-numeric user id throws NumberFormatException.
     */
    public static String getDataPermissionSql(String loginUserId, int permissionFlag, String contractCompanyFieldName) {
        StringBuilder sb = new StringBuilder(256);
        sb.append(" (");
        if (permissionFlag == 1 && loginUserId != null && Integer.parseInt(loginUserId) >= 0) {
            if (contractCompanyFieldName != null && contractCompanyFieldName.length() > 0) {
                sb.append("(exists (select * from involve_contracting_company icc_123 where")
                    .append(" icc_123.system_user_id = ")
                    .append(loginUserId)
                    .append(" and icc_123.contracting_company_code = ")
                    .append(contractCompanyFieldName).append("))");
            }
        } else {
            sb.append("1=1");
        }
        sb.append(") ");
        return sb.toString();
    }


}
