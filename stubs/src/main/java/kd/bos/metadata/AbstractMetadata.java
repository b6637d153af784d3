// Stand-in for the platform: stored metadata of a form or an entity.
package kd.bos.metadata;

public abstract class AbstractMetadata {
}
