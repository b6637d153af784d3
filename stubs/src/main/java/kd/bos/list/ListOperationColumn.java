// Stand-in for the platform: a list column of row operations (links such as "view log").
package kd.bos.list;

public class ListOperationColumn extends ListColumn {
}
