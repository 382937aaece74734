/*
 * Declares three edge options numbered 0 to 2, and DEFAULT equals EDGE_2.
 */
package media.constants.layout;

public interface LayoutEdges {
	int EDGE_0 = 0;
	int EDGE_1 = 1;
	int EDGE_2 = 2;
	int DEFAULT = 2;
}
