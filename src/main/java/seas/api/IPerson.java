package seas.api;

import java.util.List;

/**
 *  Title: 建立和员工信息定义是一一对应的
 *  Description:
 *  员工信息的接口定义，本接口定义了用户实现员工信息必须实现的功能方法。
 */
public interface IPerson {

    /**
     * 获取人员唯一标识
     * @return String 人员标识
     */
    public abstract String getID();

    /**
     * 获取人员登录账号
     * @return String 登录账号
     */
    public abstract String getAccount();

    /**
     * 获取人员名称
     * @return String 人员名称
     */
    public abstract String getName();

    /**
     * 获取人员的性别
     * @return int 性别（0为男，1:为女）
     */
    public abstract int getSex();

    /**
     * 获取人员的email信息
     * @return String email信息
     */
    public abstract String getEmail();

    /**
     * 获取人员的手机信息
     * @return String 手机信息
     */
    public abstract String getMobilePhone();

    /**
     * 获取人员的描述信息
     * @return String 描述信息
     */
    public abstract String getDescription();

    /**
     * 获取人员的直接所属单位
     * @return IUnit 直接所属单位
     */
    public abstract IUnit getParentUnit();

    /**
     * 打开人员所属的单位列表信息
     * @return List 人员所属的单位列表信息
     */
    public abstract List openBelongUnitList();

    /**
     * 打开人员所属的角色列表信息
     * @return List 人员所属的角色列表信息
     */
    public abstract List openBelongRoleList();

    /**
     * 验证用户密码是否正确
     * @param password String 待验证的用户密码
     * @return boolean true:密码正确,false:密码错误
     */
    public boolean validatePassword(String password);
}
