package seas.api;

import java.util.Hashtable;
import java.util.List;

/**
 *  组织结构的接口定义，本接口定义了用户组织结构必须实现的功能方法。
 */
public interface IOrg {
    /**
     * Numeric type codes. The string forms below are what getObjectType reports, so the two sets
     * must stay in step.
     */
    public final static int UNIT_TYPE = 1;
    public final static int ROLE_TYPE = 2;
    public final static int PERSON_TYPE = 3;

    /**
     * getObjectType returns one of these strings, or null. LdapOrg only ever returns the person
     * and unit forms, because it has no roles.
     */
    public final static String UNIT_TYPE_STRING = "unit";
    public final static String ROLE_TYPE_STRING = "role";
    public final static String PERSON_TYPE_STRING = "person";

    /**
     * The property table is passed to the implementation's setup as is. LdapOrg hands it to
     * LdapUtil.init, and the no-argument form passes null.
     */
    public abstract void initialize(Hashtable property);
    public void initialize();
    /**
     * This releases what initialize opened. In LdapOrg, avail reports false afterwards, and a
     * second call does nothing.
     */
    public void uninitialize();

    /**
     * 检查组织结构是否可用
     * @return boolean true:组织结构可用,false:组织结构不可用
     */
    public boolean avail();

    /**
     * 根据单位标识获取指定的单位对象
     * @param unitID String 指定的单位标识，为空时返回为空
     * @return IUnit 指定的单位对象,若指定的单位不存在时,返回为空
     * @throws SecurityException 未指定单位名称，或者无权限访问指定的单位信息时
     */
    public abstract IUnit getUnit(String unitID);

    /**
     * 根据角色标识获取指定的角色对象
     * @param roleID String 指定的角色标识，为空时返回为空
     * @return IRole 指定的角色对象,若指定的角色不存在时,返回为空
     * @throws SecurityException 未指定角色名称，或者无权限访问指定的角色信息时
     */
    public abstract IRole getRole(String roleID);

    /**
     * 根据人员标识指定的人员对象
     * @param personID String 指定的人员标识，为空时返回为空
     * @return IPerson 指定的人员对象，若人员标识不存在时，将返回为空
     * @throws SecurityException 未指定人员标识，或者无权限访问指定的人员信息时
     */
    public abstract IPerson getPerson(String personID);

    /**
     * 根据登录账号获取指定的人员对象
     * @param account String 登录账号，为空时返回为空
     * @return IPerson 指定的人员对象，若登录账号不存在时，将返回为空
     * @throws SecurityException 未指定人员登录账号，或者无权限访问指定的人员信息时
     */
    public abstract IPerson getPersonByAccount(String account);

    /**
     * 根据配置信息找到该配置信息的对象类型
     * @param objectID String 配置信息
     * @return String 对象类型，"unit"、"person"、"role"
     */
    public abstract String getObjectType(String objectID);

    /**
     * 打开所有的人员列表
     * @return List 所有人员列表
     * @throws SecurityException 无权限访问人员信息时
     */
    public abstract List openPersonList();

    /**
     * 打开所有的角色列表
     * @return List 所有角色列表
     * @throws SecurityException 无权限访问角色信息时
     */
    public abstract List openRoleList();

    /**
     * 打开指定名称的角色列表
     * 角色按照名称定义时，存在多个相同名称的角色类
     * @param name String 角色的名称，为空时返回为角色名称为空的所有角色
     * @return List 指定角色名称的角色列表
     * @throws SecurityException 未指定角色名称，或者无权限访问角色信息时
     */
    public abstract List openRoleListByName(String name);

    /**
     * 打开所有的单位列表
     * @return List 所有单位列表
     * @throws SecurityException 无权限访问单位信息时
     */
    public abstract List openUnitList();

    /**
     * 打开指定名称的单位列表
     * 单位按照名称定义时，存在多个相同名称的角色类
     * @param unitName String 单位的名称，为空时返回为单位名称为空的所有单位
     * @return List 指定单位名称的单位列表
     * @throws SecurityException 未指定单位名称，或者无权限访问单位信息时
     */
    public abstract List openUnitListByName(String unitName);
}
