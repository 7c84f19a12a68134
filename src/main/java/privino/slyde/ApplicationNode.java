/*
 * Holds one shortcut app's name, package name and icon; both names start empty.
 */
package privino.slyde;

import android.graphics.drawable.Drawable;

/**
 * 便捷程序所在链表节点内的数据单元类
 */
public class ApplicationNode {
	// 便捷程序的名称
	public String appname;
	
	// 便捷程序的包名
	public String pname;
	
	//便捷程序的图标
	public Drawable icon;
	
	public ApplicationNode()
	{
		appname = "";
		pname = "";
	}
}
