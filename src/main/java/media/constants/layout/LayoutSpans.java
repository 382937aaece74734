/*
 * Declares three span options, 0 to 2, with DEFAULT matching SPAN_2.
 */
package media.constants.layout;

public interface LayoutSpans {
	int SPAN_0 = 0;
	int SPAN_1 = 1;
	int SPAN_2 = 2;
	int DEFAULT = 2;
}
