/*
 * Subclasses ClassWriter without adding or overriding any member.
 */
package compiler.driver.support;

import compiler.driver.ClassWriter;

public class ClassWriterImpl extends ClassWriter {
}
