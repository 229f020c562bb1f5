/*
 * Spring Data JPA CRUD repository for Item entities with Long ids.
 */
package uni.bc.planner.db.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import uni.bc.planner.db.model.Item;

public interface ItemRepository extends JpaRepository<Item, Long> {
}
