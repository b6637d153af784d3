package kd.sihc.soebs.business.queryservice;

/**
 * 模板管理查询服务
 */
public class TempManageQueryService {
}
