/*
 * Maps the RC_NEW_AREA table for a JDBC connection: resultAdaptor turns each area row into an
 * RcNewAreaPO, and two queries pick either top-level areas (PARENTID=0) from a list of codes or
 * the children of one parent. A third query leaves the area table and returns open_id and company
 * name maps for a list of rescue company codes.
 */
package com.dradatro.rrs.oper;

import com.dradatro.publicclass.base.BaseBean;
import com.dradatro.publicclass.base.CException;
import com.dradatro.rrs.entity.RcNewAreaPO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RcNewAreaOper extends BaseBean {

	public static final String TABLENAME = "RC_NEW_AREA";

	public RcNewAreaOper(Connection curConn) {
		super(curConn);
	}

	@Override
	protected String getTableName() {
		return TABLENAME;
	}

	@Override
	public Object resultAdaptor() throws Exception {
		RcNewAreaPO p = new RcNewAreaPO();
		p.setAreaid(getInt("AREAID"));
		p.setAreaname(getString("AREANAME"));
		p.setParentid(getInt("PARENTID"));
		return p;
	}

	public List<RcNewAreaPO> queryPrivince(String areaCode)
			throws CException {
		// Only rows with PARENTID=0 qualify, so a child area's code in areaCode is dropped;
		// convertList supplies the list that follows IN.
		String sql = "select * from RC_NEW_AREA where PARENTID=0 and AREAID in"+convertList(areaCode);
		return findAll(sql);
	}

	public List<RcNewAreaPO> queryPrivinceCity(int parentid)  throws CException {
		// With parentid 0 this returns the same top-level rows queryPrivince draws from, but
		// without the code filter.
		String sql = "select * from RC_NEW_AREA where PARENTID="+parentid+"";
		return findAll(sql);
	}
	//获取各个城市的救援公司
	
	public List<Map<String, String>> queryPrivinceCitySupplier(String rescueCode)  throws CException {
		//查询城市下公司对应的微信ID
						String sql = "select a.open_id,b.COMPANYNAME from RC_WEIXIN_USER a LEFT JOIN RC_RESCUE_COMPANY b ON a.ID=b.WEIXIN_USER_ID where b.RESCUE_COMPANY_CODE in" + convertList(rescueCode);
						return findAll(sql,"resultFindPrivinceCitySupplier");
	}
	public Map<String,String> resultFindPrivinceCitySupplier() throws SQLException{
		Map<String,String> map = new HashMap<String, String>();
		map.put("open_id", getString("open_id"));
		map.put("companyName", getString("COMPANYNAME"));
		return map;
	}
	
}
