/*
 * A folder or report node of the report tree, holding its id, name, path, type and child nodes.
 */
package com.lc.ibps.raqsoft.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表目录树节点
 */
public class TreeModel {
	private String id;
	private String name;
	private String path;
	private String type;
	private List<TreeModel> children;

	public TreeModel(String id, String name) {
		this(id, name, null);
	}

	public TreeModel(String id, String name, String path) {
		this(id, name, path, null);
	}

	public TreeModel(String id, String name, String path, String type) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.type = type;
	}

	/**
	 * The child list is created on the first add, so getChildren on a leaf returns null rather
	 * than an empty list.
	 */
	public void addChildren(TreeModel child) {
		if (children == null) {
			children = new ArrayList<TreeModel>();
		}
		children.add(child);
	}

	/**
	 * Wraps this node alone in a new list, for example a root that must be sent as a one-element
	 * array.
	 */
	public List<TreeModel> list() {
		List<TreeModel> list = new ArrayList<TreeModel>();
		list.add(this);
		return list;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	public List<TreeModel> getChildren() {
		return children;
	}
}
