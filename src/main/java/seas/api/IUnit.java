package seas.api;

import java.util.List;

/**
 *  单位信息的接口定义，本接口定义了用户实现单位信息必须实现的功能方法。
 */

public interface IUnit {

    /**
     * 获取单位标识
     * @return String 单位标识
     */
    public abstract String getID();

    /**
     * 获取单位描述信息
     * @return String 单位描述信息
     */
    public abstract String getDescription();

    /**
     * 获取单位名称
     * @return String 单位名称
     */
    public abstract String getName();

    /**
     * 打开直接下级子单位列表
     * @return List 单位列表
     */
    public abstract List openChildUnitList();

    /**
     * 打开所有下级子单位列表
     * 当前单位的所有下级子单位列表，包括递归下级的所有服下的所有单位列表，叶子节点的单位列表为空
     * @return List 单位列表
     */
    public abstract List openAllChildUnitList();

    /**
     * 打开角色列表信息
     * 指单位定义的所有的角色列表，包括子节点继承过来的角色列表
     * @return List 单位的角色列表
     */
    public abstract List openRoleList();

    /**
     * 打开所有的角色列表信息
     * 指单位直接或间接的下级子对象定义的所有的角色列表
     * @return List 单位的所有角色列表
     */
    public abstract List openAllRoleList();

    /**
     * 打开直接所属的人员列表信息
     * 直接属于当前单位的直属人员列表，包括子节点继承过来的人员列表
     * @return List 直属于当前单位的人员列表
     */
    public abstract List openPersonList();

    /**
     * 打开间接和直接属于人员列表信息
     * 直接或间接的隶属于当前单位的人员列表
     * @return List 间接属于当前单位的人员列表
     */
    public abstract List openAllPersonList();

    /**
     * 获取当前单位的直接的父单位
     * 如为根节点，则返回为空
     * @return IUnit 当前单位的父单位
     */
    public abstract IUnit getParentUnit();

    /**
     * 指当前单位是否为组织结构的叶子节点
     * 即：没有下级子单位
     * @return boolean true:为叶子单位,false:为非叶子单位
     */
    public abstract boolean isLeaf();

    /**
     * 当前单位是否包含指定的单位（人员或角色）对象
     * @param objectTypes List 指定的单位（人员或角色）对象
     * @return boolean true:包含,false:不包含
     */
    public abstract boolean hasChildObject(List objectTypes);
}
