/*
 * Reads and writes rows of RC_WEIXIN_USER through the Connection given to the constructor. Each
 * query is built as a SQL string, with caller-supplied text passed through convert before it is
 * appended, and is then run with the inherited findOne, findAll or update. Queries that select
 * every column rely on resultAdaptor to build an RcWeixinUserPO. Queries that select only a few
 * columns, or join rescue company, vehicle, manager or order tables, pass the name of their own
 * row method, which reads just those columns.
 */
package com.dradatro.rrs.oper;

import com.dradatro.publicclass.base.BaseBean;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.sql.ConstructInsertSQL;
import com.dradatro.publicclass.sql.ConstructSQL;
import com.dradatro.rrs.entity.RcWeixinUserPO;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RcWeixinUserOper extends BaseBean{
    public static final String TABLENAME = "RC_WEIXIN_USER";

    public RcWeixinUserOper(Connection curConn) {
        super(curConn);
    }

    @Override
    protected String getTableName() {
        return TABLENAME;
    }

    @Override
    protected Object resultAdaptor() throws Exception {
        RcWeixinUserPO entity = new RcWeixinUserPO();
        entity.setId(getInt("id"));
        entity.setOpen_id(getString("open_id"));
        entity.setNick_name(getString("nick_name"));
        entity.setSex(getString("sex"));
        entity.setProvince(getString("province"));
        entity.setCity(getString("city"));
        return entity;
    }
    //新增用户
    public int create(RcWeixinUserPO entity) throws CException{
        ConstructSQL sql = new ConstructInsertSQL();
        sql.setTableName(TABLENAME);
        sql.setColumn("open_id", entity.getOpen_id());
        sql.setColumn("nick_name", entity.getNick_name());
        sql.setColumn("sex",entity.getSex());
        sql.setColumn("province", entity.getProvince());
        sql.setColumn("city", entity.getCity());
        sql.setColumnTimestamp("create_time",new Date());
        return update(sql.getSQL());
    }
    //根据OPENID查询用户
    public RcWeixinUserPO findByOpenId(String openId) throws CException{
        // Selects every column, so no row method is named and resultAdaptor maps the row.
        String sql = new StringBuilder(" SELECT * FROM ").append(TABLENAME).append(" WHERE open_id = ").
                append(convert(openId)).toString();
        RcWeixinUserPO rcWeixinUserPO = (RcWeixinUserPO) findOne(sql);
        return rcWeixinUserPO;
    }
    //查询所有用户
    public List findAll() throws CException{
        String sql = " SELECT * FROM " + TABLENAME;
        return findAll(sql);
    }

    /**
     * Builds exactly the same open_id query as findByOpenId, so the argument is matched against
     * open_id.
     */
    public RcWeixinUserPO findRescueCode(String commonParam) throws CException {
        String sql = new StringBuilder(" SELECT * FROM ").append(TABLENAME).append(" WHERE open_id = ").
                append(convert(commonParam)).toString();
        RcWeixinUserPO rcWeixinUserPO = (RcWeixinUserPO) findOne(sql);
        return rcWeixinUserPO;
    }
    //查询预约订单  用户信息
    public RcWeixinUserPO findUserByCode(String code) throws CException{

        // The ORDERCODE filter applies to the joined weixin_order row, so a user with no matching
        // order is dropped even though the join is a LEFT JOIN.
        String sql=new StringBuilder("select a.nick_name,a.open_id from ").append(TABLENAME).append(" a left join weixin_order b on a.open_id=b.OPENID WHERE ORDERCODE=").append(convert(code)).toString();
        // Only nick_name and open_id are selected, so resultAdaptor cannot map this row;
        // resultFindUserByCode reads just those two columns.
        return (RcWeixinUserPO) findOne(sql, "resultFindUserByCode");

    }
    public RcWeixinUserPO resultFindUserByCode() throws Exception{
        RcWeixinUserPO po=new RcWeixinUserPO();
        po.setNick_name(getString("nick_name"));
        po.setOpen_id(getString("open_id"));
        return po;
    }
    //根据openID查询用户对应的救援公司、救援车辆及管理员信息
    public Map<String,Object> findUserByOpenID(String openID) throws CException {
        // Company, vehicle and manager rows are each joined on the user's ID, and their shared
        // column names get prefixed aliases so they stay apart. A user linked to none of them
        // still yields a row, with those columns null.
        String sql=new StringBuilder("select r.WEIXIN_USER_ID company_weixin_user_id,r.RESCUE_COMPANY_CODE company_rescue_code,r.DISPATCH_MODE company_dispatch_mode," +
                "v.ID ID,v.WEIXIN_USER_ID vehicle_weixin_user_id,v.RESCUE_COMPANY_CODE vehicle_rescue_code,v.DISPATCH_MODE vehicle_dispatch_mode," +
                "m.RESCUE_COMPANY_CODE manager_rescue_code,m.LOGIN_NAME from ").append(TABLENAME).append(" w "+
                "LEFT JOIN RC_RESCUE_COMPANY r on w.ID = r.WEIXIN_USER_ID "+
                "LEFT JOIN RC_RESCUE_VEHICLE v on w.ID = v.WEIXIN_USER_ID "+
                "LEFT JOIN RC_RESCUE_MANAGER m on w.ID=m.WEIXIN_USER_ID  WHERE w.OPEN_ID=").append(convert(openID)).toString();
        return (Map<String, Object>) findOne(sql, "resultFindUserByOpenID");
    }
    /**
     * Keys follow the SQL aliases, except LOGIN_NAME, which is stored as loginName; ID is the
     * vehicle's ID, because only v.ID is selected under that alias.
     */
    public Map<String, Object> resultFindUserByOpenID() throws Exception{
        Map<String,Object> po=new HashMap<String, Object>();
        po.put("company_weixin_user_id",getInt("company_weixin_user_id"));
        po.put("vehicle_weixin_user_id",getInt("vehicle_weixin_user_id"));
        po.put("company_rescue_code",getString("company_rescue_code"));
        po.put("vehicle_rescue_code",getString("vehicle_rescue_code"));
        po.put("company_dispatch_mode",getInt("company_dispatch_mode"));
        po.put("vehicle_dispatch_mode",getInt("vehicle_dispatch_mode"));
        po.put("manager_rescue_code",getString("manager_rescue_code"));
        po.put("loginName",getString("LOGIN_NAME"));
        po.put("ID",getInt("ID"));
        return po;
    }
    //修改公司一键开工
    public int updateCompanyAcceptFlag(int acceptFlag,String openID) throws Exception {
        // acceptFlag is appended as a bare number, and only the text open_id goes through convert;
        // every row with that open_id is updated.
        String sql=new StringBuilder("update ").append(TABLENAME).append(" a set a.accept_flag=").append(acceptFlag).append(" where a.open_id=").append(convert(openID)).toString();
        return update(sql);
    }
}
