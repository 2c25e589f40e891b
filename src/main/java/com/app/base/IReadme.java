package com.app.base;

/**
 * Implemented to describe a package or class. The returned text is free-form.
 */
public interface IReadme {
	/**
	 * 描述这个包, 或是类的 功效, 注意事项等。
	 * 
	 * @return String
	 */
	public String packageDescription();
}
