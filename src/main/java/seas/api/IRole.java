package seas.api;

import java.util.List;

/**
 *  角色类定义的接口，本接口定义了用户实现角色类必须实现的功能方法。
 *  角色类包括：行政角色和业务角色
 */

public interface IRole {

    /**
     * 获取角色标识
     * @return String 角色标识
     */
    public abstract String getID();

    /**
     * 获取角色名称
     * @return String 角色名称
     */
    public abstract String getName();

    /**
     * 获取角色的描述信息
     * @return String 对角色的描述信息
     */
    public abstract String getDescription();

    /**
     * 获取角色成员列表
     * @return List 角色成员列表
     */
    public abstract List getPersonList();

    /**
     * 打开角色的直接下级子角色列表
     * @return List 角色的下级子角色列表
     */
    public abstract List openChildRoleList();
    
    /**
     * 获取角色父节点类型
     * 返回值为IUnit或IRole的常量
     * 如果同时存在父单位和父角色的情况下，只返回最直接的父节点类型
     * 如果为根节点，返回角色的定义类型
     * @return String 角色的父节点类型
     */
    public String getParentType();
    
    /**
     * 获取角色父节点的标识
     * 如果同时存在父单位和父角色的情况下，只返回最直接的父节点的标识
     * 如果为根节点，返回角色的定义标识
     * @return String 角色的父节点的标识
     */
    public String getParentID();

    /**
     * 获取直接的父角色
     * 如果直接的父对象不是角色的情况下，返回为空
     * @return IRole 父角色
     */
    public abstract IRole getParentRole();

    /**
     * 获取直接的父单位
     * 如果直接的的父对象不是单位的情况下，返回为空
     * @return IUnit 父单位
     */
    public IUnit getParentUnit();

    /**
     * 是否为叶子节点
     * @return boolean true:为叶子节点，false:为非叶子节点
     */
    public boolean isLeaf();
}
