/*
 * Declares nothing beyond the javax.activation.DataSource contract.
 */
package unnamed;

import javax.activation.DataSource;

public interface QuizDataSource extends DataSource {
}
